package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class CompressionTest {

    @Test
    void codeLengthsBecomeRunSymbolsAndAnInflatableBlock() throws Exception {
        int[] lengths = {3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 5, 5, 0, 0, 0, 0, 2, 0, 0, 0};
        CodeLengthEncoder runs = new CodeLengthEncoder(lengths.length, 7);
        runs.lengths = lengths;
        runs.encode();
        assertArrayEquals(new byte[] {3, 16, 18, 4, 0, 0, 5, 5, 17, 2}, Arrays.copyOf(runs.codes, runs.size));
        assertArrayEquals(new int[] {1, 1, 1, 2, 7, 3}, new int[] {runs.extraValues[1], runs.extraValues[2],
                runs.extraValues[8], runs.extraBits[1], runs.extraBits[2], runs.extraBits[8]});

        // A dynamic deflate block of literals whose code lengths go through CodeLengthEncoder;
        // the JDK's Inflater reads the bits back.
        byte[] text = "abracadabra, some deflate text with letters repeated".getBytes(StandardCharsets.US_ASCII);
        BitBuffer out = new BitBuffer();
        BlockEncoder literals = new BlockEncoder(286, 15);
        for (byte b : text) literals.frequencies[b]++;
        literals.frequencies[256]++;
        literals.setWriter(out);
        CodeLengthEncoder header = new CodeLengthEncoder(258, 15);
        System.arraycopy(literals.lengths, 0, header.lengths, 0, 257);
        header.lengths[257] = 1; // the one distance code
        header.encode();
        BlockEncoder codeLengths = new BlockEncoder(19, 7);
        header.countSymbols(codeLengths);
        codeLengths.setWriter(out);
        out.writeBits(1, 1); // last block
        out.writeBits(2, 2); // dynamic Huffman
        out.writeBits(0, 5); // 257 literal/length codes
        out.writeBits(0, 5); // 1 distance code
        out.writeBits(15, 4); // 19 code-length codes
        for (int symbol : new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15})
            out.writeBits(codeLengths.lengths[symbol], 3);
        header.writeTo(out, codeLengths);
        for (byte b : text) literals.writeSymbol(b);
        literals.writeSymbol(256);
        out.flushBits();
        byte[] block = new byte[200];
        Inflater inflater = new Inflater(true);
        inflater.setInput(block, 0, out.readBytes(block, 0, block.length));
        byte[] result = new byte[text.length];
        assertEquals(text.length, inflater.inflate(result));
        assertArrayEquals(text, result);
        assertTrue(inflater.finished());

        // Skewed frequencies that would give codes past 7 bits are limited to 7 and stay complete.
        BlockEncoder limited = new BlockEncoder(19, 7);
        for (int i = 0, a = 1, b = 1; i < 19; i++, b += a, a = b - a) limited.frequencies[i] = a;
        limited.setWriter(out);
        double kraft = 0;
        for (int length : limited.lengths) {
            assertTrue(length >= 1 && length <= 7);
            kraft += Math.pow(2, -length);
        }
        assertEquals(1.0, kraft);
    }
}
