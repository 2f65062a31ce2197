package CydaZo;

/**
 * Kinds of tree node.
 */
interface NodeTypes
{
	int VALUE = 0;
	int OBJECT = 1;
	int ARRAY = 2;
}
