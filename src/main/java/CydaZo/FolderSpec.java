package CydaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a 7z archive: its coders, the indexes of its packed streams and the unpacked size
 * of each coder output.
 */
class FolderSpec {
   static final long AES = 0x06F10701;

   final List<CoderInfo> coderSpecs = new ArrayList<>();
   final IndexList packedStreams = new IndexList();
   final SizeList unpackSizes = new SizeList();

   public boolean isEncrypted() {
      return coderSpecs.stream().anyMatch(spec -> spec.methodId == AES);
   }
}
