package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Arrays;
import java.util.List;
import java.util.zip.*;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.*;

class CompressionTest {

    @Test
    void codeLengthsBecomeRunSymbolsAndAnInflatableBlock() throws Exception {
        int[] lengths = {3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 5, 5, 0, 0, 0, 0, 2, 0, 0, 0};
        CodeLengthEncoder runs = new CodeLengthEncoder(lengths.length, 7);
        runs.lengths = lengths;
        runs.encode();
        assertArrayEquals(new byte[] {3, 16, 18, 4, 0, 0, 5, 5, 17, 2}, Arrays.copyOf(runs.codes, runs.size));
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {runs.extraValues[1], runs.extraValues[2], runs.extraValues[8]});

        // A dynamic deflate block of literals, its code lengths (with symbols 16, 17 and 18) sent
        // through CodeLengthEncoder; the JDK's Inflater reads the bits back.
        byte[] text = "abcdefgh mnop, abcdefgh".getBytes();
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
        out.writeBits(1 | 2 << 1 | 15 << 13, 17); // last block, dynamic; 257, 1 and 19 codes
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

        // pending bits are dropped on reset
        out.writeBits(7, 3);
        out.reset();
        out.writeBits(0x1234, 16);
        assertEquals(2, out.readBytes(block, 0, block.length));
        assertArrayEquals(new byte[] {0x34, 0x12}, Arrays.copyOf(block, 2));

        // Fibonacci frequencies would give codes past 7 bits: they are held to 7 and stay complete.
        BlockEncoder limited = new BlockEncoder(19, 7);
        for (int i = 0, a = 1, b = 1; i < 19; i++, b += a, a = b - a) limited.frequencies[i] = a;
        limited.setWriter(out);
        assertEquals(1.0, Arrays.stream(limited.lengths).mapToDouble(n -> n > 7 ? 9 : Math.pow(2, -n)).sum());
    }

    @Test
    void codecStreamRoundTripsInEachMode() throws Exception {
        byte[] data = "deflate, zlib and gzip; ".repeat(30).getBytes();
        for (int mode = 0; mode < 3; mode++) {
            ByteArrayOutputStream encoded = new ByteArrayOutputStream(), decoded = new ByteArrayOutputStream();
            CodecListener listener = new CodecListener() {
                public void onEncoded(byte[] b) { encoded.writeBytes(b); }
                public void onDecoded(byte[] b) { decoded.writeBytes(b); }
                public void onError(int code, String message) { }
            };
            CodecStream encoder = new CodecStream(listener, null);
            encoder.setMode(mode);
            encoder.setInput(Arrays.copyOf(data, 100));
            encoder.flushOutput(false);
            encoder.setInput(Arrays.copyOfRange(data, 100, data.length));
            encoder.finish();
            InputStream packed = new ByteArrayInputStream(encoded.toByteArray());
            InputStream unpacker = mode == 2 ? new GZIPInputStream(packed)
                    : new InflaterInputStream(packed, new Inflater(mode == 0));
            assertArrayEquals(data, unpacker.readAllBytes());

            ByteArrayOutputStream jdk = new ByteArrayOutputStream();
            try (OutputStream packer = mode == 2 ? new GZIPOutputStream(jdk)
                    : new DeflaterOutputStream(jdk, new Deflater(6, mode == 0))) {
                packer.write(data);
            }
            // The first part ends inside the gzip header.
            CodecStream decoder = new CodecStream(listener, null);
            decoder.setMode(mode);
            decoder.setInput(Arrays.copyOf(jdk.toByteArray(), 5));
            decoder.pumpInput();
            int before = decoded.size();
            decoder.setInput(Arrays.copyOfRange(jdk.toByteArray(), 5, jdk.size()));
            decoder.drain();
            assertArrayEquals(data, decoded.toByteArray());
            assertArrayEquals(Arrays.copyOfRange(data, before, data.length), decoder.getOutput());
        }
    }

    @Test
    void coderChainDecodesFolders() throws Exception {
        byte[] data = "one 7z folder; ".repeat(40).getBytes();
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(1 << 16);
        CoderInfo lzma = new CoderInfo(Coder.LZMA, new byte[] {0x5D, 0, 0, 1, 0}); // lc 3, lp 0, pb 2, 64 KiB
        assertArrayEquals(data, decode(new CoderChain(), folder(lzma, data.length), lzma(data, options, false)));

        // LZMA2 data packed again with LZMA: coder 0 undoes the LZMA, coder 1 the LZMA2.
        ByteArrayOutputStream lzma2 = new ByteArrayOutputStream();
        try (OutputStream out = options.getOutputStream(new FinishableWrapperOutputStream(lzma2))) {
            out.write(data);
        }
        FolderSpec two = folder(lzma, lzma2.size());
        two.coderSpecs.add(new CoderInfo(Coder.LZMA2, new byte[] {8}));
        two.unpackSizes.add((long) data.length);
        out.reset();
        assertArrayEquals(data, decode(new CoderChain(), two, lzma(lzma2.toByteArray(), options, true)));
    }

    @Test
    void coderChainErrors() throws Exception {
        CoderInfo copy = new CoderInfo(Coder.COPY, null);
        FolderSpec unsized = folder(copy);
        assertEquals("unpacked size invalid", assertThrows(WrappedException.class,
                () -> decode(new CoderChain(), unsized, new byte[1])).getMessage());

        // Coder 1 takes coder 0's output, so coders 1 and 2 both end the chain.
        FolderSpec forked = folder(copy, copy, copy);
        forked.packedStreams.add(0);
        CoderChain chain = new CoderChain();
        chain.addBinding(0, 0, 1, 0);
        assertEquals("Destination coder is not unique.", assertThrows(WrappedException.class,
                () -> decode(chain, forked, new byte[1])).getMessage());

        WrappedException e = assertThrows(WrappedException.class,
                () -> decode(new CoderChain(), folder(new CoderInfo(FolderSpec.AES, null), 1), new byte[1]));
        assertEquals(105, e.getCode());
        assertEquals("The password is missing or incorrect.", e.getMessage());
    }

    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static FolderSpec folder(CoderInfo coder, long size) {
        FolderSpec folder = folder(coder);
        folder.unpackSizes.add(size);
        return folder;
    }

    private static FolderSpec folder(CoderInfo... coders) {
        FolderSpec folder = new FolderSpec();
        folder.coderSpecs.addAll(List.of(coders));
        folder.packedStreams.add(0);
        return folder;
    }

    private static byte[] lzma(byte[] data, LZMA2Options options, boolean endMarker) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (LZMAOutputStream lzma = new LZMAOutputStream(packed, options, endMarker)) {
            lzma.write(data);
        }
        return packed.toByteArray();
    }

    // The packed stream lies after two other bytes of the archive.
    private byte[] decode(CoderChain chain, FolderSpec folder, byte[] packed) throws WrappedException {
        byte[] archive = new byte[packed.length + 2];
        System.arraycopy(packed, 0, archive, 2, packed.length);
        StreamInfoLookup streams = new StreamInfoLookup();
        streams.add(new StreamInfo(2, packed.length));
        chain.decode(folder, streams, new CodecContext(archive), new OutputSink() {
            public void write(byte[] buffer, int offset, int length) { out.write(buffer, offset, length); }
        });
        return out.toByteArray();
    }
}
