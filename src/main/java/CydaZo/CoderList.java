package CydaZo;

import java.util.ArrayList;
import java.util.List;

class CoderList extends ArrayList<Coder> {
   public void load(List<CoderInfo> specs) {
      for (CoderInfo spec : specs) add(new Coder(spec));
   }
}
