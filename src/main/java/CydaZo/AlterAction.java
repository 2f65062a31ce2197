package CydaZo;

public enum AlterAction
{
	ADD_COLUMN
}
