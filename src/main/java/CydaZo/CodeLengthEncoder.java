package CydaZo;

/**
 * Turns the code-length array into run-length symbols. Symbol 16 repeats the previous value 3 to 6
 * times, 17 writes 3 to 10 zeros, and 18 writes 11 to 138 zeros. Each has extra bits.
 */
class CodeLengthEncoder extends BlockEncoder 
{
	//these are sized the original number of codes that need to be encoded
	byte[] codes;
	int[] extraValues;
	int[] extraBits;
	int size = 0;

	public CodeLengthEncoder (int symbolCount, int maxLength)
	{
		super(symbolCount, maxLength);
		size = 0;
	}

	//count how many times code repeats starting at pos, up to max times
	private int countRun(int code, int pos, int max)
	{
		int count = 0;
		while (pos < lengths.length && count < max)
		{
			if (lengths[pos++] == code)
			{
				count++;
			}
			else break;
		}
		return count;
	}

	public void encode()
	{
		//go through and build the runs. these are all generic codes and extra bits I'm not asserting any huffman encoding here yet.
		int pos = 0;
		codes = new byte[lengths.length];
		extraValues = new int[lengths.length];
		extraBits = new int[lengths.length];

		while (pos < lengths.length)
		{
			//if the value at pos is 0, then go looking for runs of 0's and use the macro 17 and 18 for that
			if (lengths[pos] == 0)
			{
				//count the run of zeros, at most 138 including the current one
				int zerosrun = (1 + countRun(0, pos + 1, 137));

				// Trailing zeros are never written. Only an all-zero input still gets one symbol
				// so the output is not empty.
				if (pos + zerosrun == lengths.length)
				{
					//the rest is all zeros: stop here, but write a single zero
					//code if nothing has been written yet
					if (size == 0) codes[size++] = 0;
					break;
				}
				else if (zerosrun >= 11)
				{
					//write a code to represent a number of zeros from 11 - 138
					//each value can be 7 bits to represent this 138 max = 1111111
					extraBits[size] = 7;
					extraValues[size] = zerosrun - 11;
					codes[size++] = 18;
					pos += zerosrun;
				}
				else if (zerosrun >= 3)
				{
					extraBits[size] = 3;
					extraValues[size] = zerosrun - 3;
					codes[size++] = 17;
					pos += zerosrun;
				}
				else
				{
					//just write the number 0
					codes[size++] = 0;
					pos++;
				}
			}
			else
			{
				//if it's not a zero. Then see how many runs of that number there are up to 6. then add the run macro for that
				//there can only be 6 repeats of the previous value
				int valueRun = (1 + countRun(lengths[pos], pos + 1, 6));

				codes[size++] = (byte)lengths[pos];
				pos++;

				// With only 1 or 2 repeats, just the value is written here. The next loop pass
				// writes the repeats as plain values.
				if (valueRun >= 4)
				{
					extraValues[size] = valueRun - 4;
					extraBits[size] = 2;
					codes[size++] = 16;
					pos += (valueRun - 1);
				}
			}
		}
	}

	public void writeTo(BitBuffer writer, BlockEncoder codeLength)
	{
		codeLength.setWriter(writer);
		for (int i =0;i< size;i++)
		{
			codeLength.writeSymbol(codes[i]);
			// Only symbols 16 to 18 carry extra bits.
			if (codes[i] > 15)
			{
				writer.writeBits(extraValues[i], extraBits[i]);
			}
		}
	}

	public void countSymbols(BlockEncoder codeLengthEncoder)
	{
		for(int i = 0; i < size;i++)
		{
			// Only the first size entries are symbols. The arrays are sized to the input and may
			// be longer.
			codeLengthEncoder.frequencies[codes[i]]++;
		}
	}
}
