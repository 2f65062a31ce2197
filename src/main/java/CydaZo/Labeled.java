/*
 * Gives an object a text label that callers read through getLabel.
 */
package CydaZo;

public abstract interface Labeled
{
  public abstract String getLabel();
}
