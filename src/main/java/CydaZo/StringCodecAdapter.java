/*
 * Adapter that owns a StringCodec set up with empty defaults and a status of ok. It exposes the
 * codec through process and relays the codec's error and data callbacks to an optional listener.
 */
package CydaZo;

public class StringCodecAdapter implements StringCodecCallback
{
	private StringCodec         codec    = null;
	private StringCodecListener listener = null;

	// ------------------------------------------------------------------------------------

	public StringCodecAdapter()
	{
		this(null);
	}

	// ------------------------------------------------------------------------------------

	public StringCodecAdapter(StringCodecListener listener)
	{
		this(listener,null);
	}

	// ------------------------------------------------------------------------------------

	public StringCodecAdapter(StringCodecListener listener, Object parent)
	{
		this.listener = listener;

		try
		{
			// The codec receives this adapter and the parent, or this adapter again when parent is
			// null.
			codec = new StringCodec(this,(parent == null ? this : parent));
			// suppressEvents stays true while the defaults are applied and is cleared afterwards,
			// even if a setter throws. A WrappedException ends the setup early and is ignored, so
			// the remaining defaults stay unset.
			codec.suppressEvents = true;
			codec.setActive(false);
			codec.setCharset("");
			codec.setKey(new byte[0]);
			codec.setAlgorithm("");
			codec.setFormat("");
			codec.setStatus("ok");
			codec.setData( new byte[0] );
			codec.setInputText("");
			codec.setOutputText("");
		}
		catch(WrappedException e) { }
		codec.suppressEvents = false;
	}

	// ------------------------------------------------------------------------------------

	public String process(String s)
	{
		try
		{
			return codec.config(s);
		}
		catch(WrappedException e)
		{
			// Codec failures reach callers of process as UncheckedWrapperException.
			throw new UncheckedWrapperException(e);
		}
	}

	// ------------------------------------------------------------------------------------

	@Override
	public void onError(int code, String message)
	{
		// With no listener set, error callbacks are dropped.
		if(listener != null)
		{
			listener.onError(code,message);
		}
	}

	// ------------------------------------------------------------------------------------

	@Override
	public void onData(String stringValue, byte[] dataValue)
	{
		// Data events carry both the string and byte forms and are passed on unchanged; with no
		// listener they are dropped.
		if(listener != null)
		{
			listener.onData(stringValue,dataValue);
		}
	}

	// ------------------------------------------------------------------------------------


}
