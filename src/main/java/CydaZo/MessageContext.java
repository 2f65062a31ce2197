package CydaZo;

/** Where a trace detail line comes from. */
public class MessageContext
{
}
