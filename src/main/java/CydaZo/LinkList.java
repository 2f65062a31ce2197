package CydaZo;

import java.util.ArrayList;

class LinkList extends ArrayList<Link> {
}
