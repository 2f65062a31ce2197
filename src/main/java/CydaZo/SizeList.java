package CydaZo;

import java.util.ArrayList;

/**
 * Sizes or checksums, one a stream.
 */
class SizeList extends ArrayList<Long> {
}
