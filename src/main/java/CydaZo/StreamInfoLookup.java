package CydaZo;

import java.util.ArrayList;

/**
 * The archive's packed streams, by index.
 */
class StreamInfoLookup extends ArrayList<StreamInfo> {
}
