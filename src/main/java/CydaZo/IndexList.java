package CydaZo;

import java.util.ArrayList;

/**
 * Coder or stream indexes.
 */
class IndexList extends ArrayList<Integer> {
}
