package CydaZo;

/**
 * The base that RdbExtension builds on.
 */
class RdbBase
{
}
