package CydaZo;

public enum CursorType
{
	None
}
