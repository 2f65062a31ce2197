/*
 * Mutable pair of a string key and a string value, both public.
 */
package CydaZo;

public class KeyValuePair {
   public String key;
   public String value;
}
