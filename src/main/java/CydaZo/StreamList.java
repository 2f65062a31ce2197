package CydaZo;

import java.util.ArrayList;

class StreamList extends ArrayList<OutputSink> {
}
