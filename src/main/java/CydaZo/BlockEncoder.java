package CydaZo;

import java.util.PriorityQueue;

/**
 * Huffman coder of one deflate alphabet. Symbols are counted into frequencies; setWriter builds
 * length-limited canonical codes from them, and writeSymbol writes a symbol's code bit-reversed,
 * since deflate sends Huffman codes high bit first into a low-bit-first stream.
 */
class BlockEncoder
{
	int[] lengths;
	int[] frequencies;
	int maxLength;
	private int[] codes;
	private BitBuffer writer;

	public BlockEncoder(int symbolCount, int maxLength)
	{
		lengths = new int[symbolCount];
		frequencies = new int[symbolCount];
		this.maxLength = maxLength;
	}

	public void setWriter(BitBuffer writer)
	{
		this.writer = writer;
		buildLengths();
		buildCodes();
	}

	public void writeSymbol(int symbol)
	{
		writer.writeBits(codes[symbol], lengths[symbol]);
	}

	private void buildLengths()
	{
		int[] weights = frequencies.clone();
		//while the tree is too deep, halve the weights (keeping used symbols at least 1) and rebuild
		while (!buildTree(weights))
		{
			for (int i = 0; i < weights.length; i++)
			{
				weights[i] = (weights[i] + 1) / 2;
			}
		}
	}

	//sets lengths from a Huffman tree over the weights; false if a code is longer than maxLength
	private boolean buildTree(int[] weights)
	{
		int count = weights.length;
		int[] weight = new int[2 * count];
		int[] parent = new int[2 * count];
		PriorityQueue<Integer> queue = new PriorityQueue<>((a, b) -> weight[a] != weight[b] ? Integer.compare(weight[a], weight[b]) : Integer.compare(a, b));
		for (int i = 0; i < count; i++)
		{
			weight[i] = weights[i];
			lengths[i] = 0;
			if (weights[i] > 0) queue.add(i);
		}
		//a lone symbol still needs a one-bit code
		if (queue.size() == 1)
		{
			lengths[queue.poll()] = 1;
			return true;
		}
		int next = count;
		while (queue.size() > 1)
		{
			int a = queue.poll(), b = queue.poll();
			weight[next] = weight[a] + weight[b];
			parent[a] = next;
			parent[b] = next;
			queue.add(next++);
		}
		//parents come after their children, so walking down from the root gives each node's depth
		int[] depth = new int[next];
		for (int node = next - 2; node >= 0; node--)
		{
			depth[node] = depth[parent[node]] + 1;
			if (node < count && weights[node] > 0)
			{
				if (depth[node] > maxLength) return false;
				lengths[node] = depth[node];
			}
		}
		return true;
	}

	private void buildCodes()
	{
		int[] lengthCount = new int[maxLength + 1];
		for (int length : lengths) lengthCount[length]++;
		lengthCount[0] = 0;
		int[] nextCode = new int[maxLength + 1];
		int code = 0;
		for (int bits = 1; bits <= maxLength; bits++)
		{
			code = (code + lengthCount[bits - 1]) << 1;
			nextCode[bits] = code;
		}
		codes = new int[lengths.length];
		for (int i = 0; i < lengths.length; i++)
		{
			if (lengths[i] > 0) codes[i] = Integer.reverse(nextCode[lengths[i]]++) >>> (32 - lengths[i]);
		}
	}
}
