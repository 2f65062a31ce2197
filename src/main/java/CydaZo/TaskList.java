package CydaZo;

import java.util.ArrayList;

class TaskList extends ArrayList<CoderStream> {
}
