/*
 * A pair of public int positions, start and end, with no checks between them.
 */
package CydaZo;

class Span
{
  public int start;
  public int end;
}
