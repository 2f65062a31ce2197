/*
 * Subclass of RdbBase that adds no members of its own.
 */
package CydaZo;

class RdbExtension extends RdbBase
{
}
