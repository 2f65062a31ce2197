/*
 * Wires coders into a graph through shared CoderStream links, orders them in layers starting from
 * the coders no link targets, and runs them to decode one folder. decode fixes the sequence: link
 * and order the coders, bind packed input ranges to the source coders, attach the single sink,
 * assign unpack sizes, then execute each coder and record its input checksums. Unlinked outputs go
 * to side streams, and the extra side streams are copied into the first one at the end.
 */
package CydaZo;

class CoderChain {
   private CoderList coders = new CoderList();
   /**
    * Every stream created here, kept so closeStreams can close them.
    */
   private TaskList tasks = new TaskList();
   private LinkList links = new LinkList();
   private SizeList crcs = new SizeList();
   private IndexList coderOrder = new IndexList();
   /**
    * Slot 0 takes the first unlinked coder output; streams made for later unlinked outputs are
    * appended after it.
    */
   private StreamList sideStreams = new StreamList();
   /**
    * Given to each CoderStream, so it must be set before decode links the streams.
    */
   private String password = "";
   private InputSource finalOutput;

   public void addBinding(int srcCoder, int srcOut, int tgtCoder, int tgtIn) {
      links.add(new Link(srcCoder, srcOut, tgtCoder, tgtIn));
   }

   public void linkStreams() {
      if (links.size() == 0) bindDefaultLinks();

      for (int index = 0; index < links.size(); index++) {
         Link link = links.get(index);

         // The source coder writes into this stream and the target coder reads from it.
         CoderStream cs = new CoderStream(password);
         coders.get(link.sourceCoder).setOutput(link.sourcePort, cs);
         coders.get(link.targetCoder).setInput(link.targetPort, cs);
         tasks.add(cs);
      }

      if (finalOutput != null) {
         IndexList sources = findSources();
         if (sources.size() > 0) {
            coders.get(sources.get(0)).setInput(0, finalOutput);
         }
      }

      // any unlinked outputs are mapped to side streams
      if (sideStreams.size() > 0) {
         // the first unlinked output writes to the first side stream
         boolean hasMain = false;

         // Scanning by coder index, then by port, fixes the order in which side streams are
         // appended and later copied.
         for (int index = 0; index < coders.size(); index++) {
            Coder coder = coders.get(index);
            for (int port = 0; port < coder.getOutputCount(); port++) {
               Link link = findLink(index, port);
               if (link == null) {
                  if (!hasMain) {
                     coder.setOutput(port, sideStreams.get(0));
                     hasMain = true;
                  }
                  else {
                     CoderStream cs = new CoderStream(password);
                     tasks.add(cs);
                     coder.setOutput(port, cs);
                     sideStreams.add(cs);
                  }
               }
            }
         }
      }
   }

   public void closeStreams() {
      for (int index = 0; index < tasks.size(); index++) {
         CoderStream task = tasks.get(index);
         if (task != null) task.close();
      }
   }

   /**
    * Breadth-first walk from the sources: each layer is the set of targets of the previous layer,
    * deduplicated only within that layer, and the walk ends at the first empty layer. Example:
    * default links 0 to 1 and 1 to 2 give layers [0], [1], [2], [] and the order 0, 1, 2.
    */
   public void computeOrder() {
      linkStreams();

      IndexList currentLayer = findSources();
      coderOrder.addAll(currentLayer);
      while (currentLayer != null && currentLayer.size() > 0) {
         currentLayer = nextLayer(currentLayer);
         coderOrder.addAll(currentLayer);
      }
   }

   /**
    * The first side stream and password are kept on clear; the side streams a run added go.
    */
   public void clear() {
      if (sideStreams.size() > 1) sideStreams.subList(1, sideStreams.size()).clear();
      coders.clear();
      tasks.clear();
      links.clear();
      coderOrder.clear();
      crcs.clear();
   }

   /**
    * Links and coderOrder must exist before inputs, the sink and sizes are assigned. Cancellation
    * is rethrown unchanged; other failures are wrapped, and for an encrypted folder they are
    * reported as a password error. Streams are closed in every case.
    */
   public void decode(FolderSpec folder, StreamInfoLookup streams, CodecContext context, OutputSink sink) throws WrappedException {
      coders.load(folder.coderSpecs);
      computeOrder();
      assignInputs(folder, streams, context);
      setDestination(sink);
      assignUnpackSizes(folder.unpackSizes);
      try {
         computeCrcs();
         copyOutputs();
      }
      catch (CancelException e) {
         throw e;
      }
      catch (Exception e) {
         if (folder.isEncrypted())
            throw new WrappedException(105, "The password is missing or incorrect.");

         throw new WrappedException(e);
      }
      finally {
         closeStreams();
      }
   }

   public void release() {
   }

   /**
    * n coders get n - 1 links, each from port 0 to port 0; zero or one coder gets none.
    */
   private void bindDefaultLinks() {
      for (int index = 0; index < (coders.size()-1); index++) {
         // bind outport 0 of coder N to coder N+1 port 0
         addBinding(index, 0, index + 1, 0);
      }
   }

   /**
    * Returns the first link leaving that output port, or null when the port is unlinked.
    */
   private Link findLink(int coderId, int outPort) {
      for (int idLink = 0; idLink < links.size(); idLink++) {
         Link link = links.get(idLink);
         if (link.sourceCoder == coderId && link.sourcePort == outPort) {
            return link;
         }
      }
      return null;
   }

   private IndexList nextLayer(IndexList currentLayer) {
      IndexList nextLayer = new IndexList();
      for (int index = 0; index < currentLayer.size(); index++) {
         IndexList outputs = findOutputs(currentLayer.get(index));
         for (int k = 0; k < outputs.size(); k++) {
            if (!nextLayer.contains(outputs.get(k))) {
               nextLayer.add(outputs.get(k));
            }
         }
      }
      return nextLayer;
   }

   /**
    * Returns the coders no link targets; without links every coder qualifies.
    */
   private IndexList findSources() {
      IndexList sources = new IndexList();
      for (int index = 0; index < coders.size(); index++) {
         IndexList inputs = findInputs(index);
         if (inputs.size() == 0) {
            sources.add(index);
         }
      }
      return sources;
   }

   private IndexList findSinks() {
      IndexList sinks = new IndexList();
      for (int index = 0; index < coders.size(); index++) {
         IndexList outputs = findOutputs(index);
         if (outputs.size() == 0) {
            sinks.add(index);
         }
      }
      return sinks;
   }

   /**
    * Adds one source coder per incoming link, so duplicates are possible.
    */
   private IndexList findInputs(int coderId) {
      IndexList inputs = new IndexList();
      for (int idLink = 0; idLink < links.size(); idLink++) {
         if (links.get(idLink).targetCoder == coderId) {
            inputs.add(links.get(idLink).sourceCoder);
         }
      }

      return inputs;
   }

   private IndexList findOutputs(int coderId) {
      IndexList outputs = new IndexList();
      for (int idLink = 0; idLink < links.size(); idLink++) {
         if (links.get(idLink).sourceCoder == coderId) {
            outputs.add(links.get(idLink).targetCoder);
         }
      }
      return outputs;
   }

   /**
    * Runs the coders in coderOrder and appends each input's checksum, so crcs grows by inputCount
    * per coder.
    */
   private void computeCrcs() {
      for (int index = 0; index < coderOrder.size(); index++) {
         Coder coder = coders.get(coderOrder.get(index));
         coder.initialize();
         coder.execute();

         long checksum = 0;
         for (int idInput = 0; idInput < coder.getInfo().inputCount; idInput++) {
            checksum = coder.getInput(idInput).getChecksum();
            crcs.add(checksum);
         }
      }
   }

   /**
    * Side streams 1 onward are drained into stream 0 in order; decode closes the streams again
    * afterwards.
    */
   private void copyOutputs() {
      // iteratively copy each side stream into the first
      if (sideStreams.size() > 1) {
         OutputSink sink = sideStreams.get(0);
         for (int index = 1; index < sideStreams.size(); index++) {
            CoderStream ts = (CoderStream)sideStreams.get(index);
            copy(ts, sink);
            ts.close();
         }
      }
      closeStreams();
   }

   private static void copy(CoderStream source, OutputSink sink) {
      byte[] buffer  = new byte[4096];
      int    readLen = -1;
      while ((readLen = source.read(buffer, 0, buffer.length)) > 0) {
         sink.write(buffer, 0, readLen);
      }
   }

   /**
    * Exactly one coder may lack an outgoing link; its output port 0 gets the caller's sink.
    */
   private void setDestination(OutputSink sink) throws WrappedException {
      IndexList sinks = findSinks();
      if (sinks.size() != 1) {
         throw new WrappedException("Destination coder is not unique.");
      }

      coders.get(sinks.get(0)).setOutput(0, sink);
   }

   /**
    * Packed streams are consumed in order across sources and their inputs. Example: a source A
    * with two inputs takes packedStreams 0 and 1, then a one-input source B takes 2.
    */
   private void assignInputs(FolderSpec folder, StreamInfoLookup streams, CodecContext dataContext) {
      IndexList sources = findSources();
      int idStreamInfo = 0;
      for (int index = 0; index < sources.size(); index++) {
         Coder coder = coders.get(sources.get(index));
         CoderInfo info = coder.getInfo();
         for (int idInput = 0; idInput < info.inputCount; idInput++) {
            StreamInfo si  = streams.get(folder.packedStreams.get(idStreamInfo));
            idStreamInfo++;
            Binding binding = new Binding(dataContext, si.offset, si.length);
            coder.setInput(idInput, binding);
            binding.setSingleInput(info.inputCount == 1);
         }
      }
   }

   /**
    * Sizes are handed out in coderOrder, then in port order; too few sizes raises an exception,
    * and extra sizes are ignored.
    */
   private void assignUnpackSizes(SizeList sizes) throws WrappedException {
      int totalOuts = 0;
      for (int index = 0; index < coderOrder.size(); index++) {
         Coder coder = coders.get(coderOrder.get(index));
         for (int idOut = 0; idOut < coder.getInfo().outputCount; idOut++) {
            if (totalOuts >= sizes.size()) {
               throw new WrappedException("unpacked size invalid");
            }
            coder.getOutput(idOut).setSize(sizes.get(totalOuts));
            totalOuts++;
         }
      }
   }

   public void setPassword(String password) {
      this.password = password;
   }
}
