/*
 * Lightweight wrapper that builds a SessionCodec with default settings and forwards configuration
 * strings to it through process. The codec is given this object as its first argument and the
 * parent, or this object again when there is none, as its second.
 */
package CydaZo;

public class SessionCodecLite implements SessionCodecCallback
{
	private SessionCodec         engine   = null;
	private SessionCodecListener listener = null;

	// ------------------------------------------------------------------------------------

	public SessionCodecLite()
	{
		this(null);
	}

	// ------------------------------------------------------------------------------------

	public SessionCodecLite(SessionCodecListener listener)
	{
		this(listener,null);
	}

	// ------------------------------------------------------------------------------------

	public SessionCodecLite(SessionCodecListener listener, Object parent)
	{
		this.listener = listener;

		try
		{
			// If any setter in this block throws a WrappedException, it is ignored and the setters
			// after it are skipped, leaving those defaults unapplied.
			engine = new SessionCodec(this,(parent == null ? this : parent));
			// suppressEvents is held true while the defaults are applied and cleared after the try
			// block, whether or not a setter failed.
			engine.suppressEvents = true;
			engine.setActive(false);
			engine.setData(new byte[0]);
			engine.setMode(1);
			engine.setInputText("");
			engine.setOutputText("");
		}
		catch(WrappedException e) { }
		engine.suppressEvents = false;
	}

	// ------------------------------------------------------------------------------------

	public String process(String s)
	{
		try
		{
			return engine.config(s);
		}
		catch(WrappedException e)
		{
			// Codec failures are rethrown as UncheckedWrapperException, so process declares no
			// exceptions.
			throw new UncheckedWrapperException(e);
		}
	}

	// ------------------------------------------------------------------------------------

}
