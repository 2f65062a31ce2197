package CydaZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMAInputStream;

/**
 * One coder of a folder: decodes input 0 by its 7z method and writes output 0. Copy, LZMA and
 * LZMA2 are known; org.tukaani:xz does the LZMA work.
 */
class Coder {
   static final long COPY = 0x00;
   static final long LZMA = 0x030101;
   static final long LZMA2 = 0x21;

   private final CoderInfo info;
   private final InputSource[] inputs;
   private final OutputSink[] outputs;
   private InputStream decoder;

   Coder(CoderInfo info) {
      this.info = info;
      inputs = new InputSource[info.inputCount];
      outputs = new OutputSink[info.outputCount];
   }

   public CoderInfo getInfo() {
      return info;
   }

   public int getOutputCount() {
      return info.outputCount;
   }

   public void setInput(int port, InputSource source) {
      inputs[port] = source;
   }

   public InputSource getInput(int port) {
      return inputs[port];
   }

   public void setOutput(int port, OutputSink sink) {
      outputs[port] = sink;
   }

   public OutputSink getOutput(int port) {
      return outputs[port];
   }

   /**
    * Opens the decoder over input 0. The coders before this one have run, so its input is there.
    * LZMA stops at the output's size, with or without an end marker after it.
    */
   public void initialize() {
      InputStream in = new InputStream() {
         public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) > 0 ? one[0] & 0xFF : -1;
         }

         public int read(byte[] buffer, int offset, int length) {
            return inputs[0].read(buffer, offset, length);
         }
      };
      byte[] props = info.properties;
      try {
         if (info.methodId == COPY) {
            decoder = in;
         }
         else if (info.methodId == LZMA) {
            int dictSize = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (props[4] & 0xFF) << 24;
            LZMAInputStream lzma = new LZMAInputStream(in, outputs[0].getSize(), props[0], dictSize);
            lzma.enableRelaxedEndCondition();
            decoder = lzma;
         }
         else if (info.methodId == LZMA2) {
            // 2 or 3 times a power of two, as in xz's LZMA2 dictionary byte
            long dictSize = (2L | (props[0] & 1)) << (props[0] / 2 + 11);
            decoder = new LZMA2InputStream(in, (int) Math.min(dictSize, LZMA2InputStream.DICT_SIZE_MAX));
         }
         else {
            throw new UncheckedWrapperException(new WrappedException("Unsupported coder method " + Long.toHexString(info.methodId) + "."));
         }
      }
      catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public void execute() {
      byte[] buffer = new byte[65536];
      int count;
      try {
         while ((count = decoder.read(buffer, 0, buffer.length)) > 0) {
            outputs[0].write(buffer, 0, count);
         }
      }
      catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
