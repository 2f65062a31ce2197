package CydaZo;

/**
 * Forwards events from As2SenderComponent to an optional As2SenderListener. When no listener is
 * set, events are dropped.
 */
public class As2SenderAdapter implements EventListener
{
	
	private As2SenderComponent as2Sender = null;
	private As2SenderListener listener = null;
	
	public As2SenderAdapter()
	{
		this(null);
	}
	
	/**
	 * Constructs a new As2Sender adapter that forwards the component's events to the listener.
	 *
	 * @param eventListener the As2Sender event listener
	 */
	public As2SenderAdapter(As2SenderListener eventListener)
	{
		this(eventListener, null);
	}
	/**
	 * Constructs a new As2Sender adapter. When boundComponent is not null it is
	 * handed to the component in place of this adapter.
	 *
	 * @param eventListener the As2Sender event listener
	 * @param boundComponent an object passed to the component instead of this adapter
	 */
	public As2SenderAdapter(As2SenderListener eventListener, Object boundComponent)
	{
		listener = eventListener;
		try
		{
			// The component receives this adapter as its event target. The second argument is
			// boundComponent when one is given, and otherwise this adapter.
			as2Sender =  new  As2SenderComponent(this, (boundComponent == null ? this : boundComponent));
			// Default properties are applied while the component is marked as initializing. The
			// flag is cleared afterwards, even if a WrappedException ended this block early.
			as2Sender.initializing = true;
			as2Sender.setCompress(false);
			as2Sender.setSenderId("");
			as2Sender.setReceiverId("");
			as2Sender.setUrl("");
			as2Sender.setTransferMode(0);
			as2Sender.setEncryptionAlgorithm("3DES");
			as2Sender.setSubject("");
			as2Sender.setMessageId("");
			as2Sender.setReceiptTo("");
			as2Sender.setReceiptOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
			as2Sender.setLogDirectory("");
			as2Sender.setLogFile("");
			as2Sender.setContentType("");
			as2Sender.setSignatureAlgorithm("sha-256");
			as2Sender.setAuthScheme(0);
			as2Sender.setUser("");
			as2Sender.setTimeout(60);
			as2Sender.setPassword("");
			as2Sender.setRequestReceipt(false);
			as2Sender.setOverwrite(false);
			as2Sender.setAbout("IPWorks EDI AS2Sender Component - www.nsoftware.com");
		}
		catch(WrappedException w)
		{
		
		}
		as2Sender.initializing = false;
	}
	
	
	/**
	 * Hands a message built from the given file to the component.
	 *
	 * @param localFile	The file to be transmitted to the trading partner.
	 */
	public void submit(String localFile )
		
	{
		
		
		try
		{
			// Builds a message from a file and passes it to process.
			as2Sender.process(new MessageArgs(localFile));
			
		}
		catch(WrappedException w)
		{
			
			// Checked component errors are rethrown unchecked, so callers need not declare them.
			throw new UncheckedWrapperException(w);
		}
	}
		
		
	/**
	 * Hands a message built from the given values to the component.
	 *
	 * @param receiverID	The trading partner to receive the payload.
	 * @param subject	The subject of the message.
	 * @param messageType	The message type for this payload.
	 * @param payload	The payload to be transmitted to the trading partner.
	 */
	public void send(int receiverID ,String subject ,String messageType ,String payload )
		
	{
		
		
		try
		{
			// Builds a message from the given values and passes it to process.
			as2Sender.process(new MessageArgs(receiverID ,subject ,messageType ,payload));
			
		}
		catch(WrappedException w)
		{
			
			throw new UncheckedWrapperException(w);
		}
	}
		
		
	/**
	 * Passes a configuration string to the component and returns its result.
	 *
	 * @param setting	The configuration string
	 */
	public String getProperty(String setting)
	{
		try
		{
			// The setting is passed to config, and config's result is returned.
			return as2Sender.config(setting);
		}
		catch(WrappedException w)
		{
			throw new UncheckedWrapperException(w);
		}
	}
	@Override
	public void onStatus(int statusCode ,String description )
		
	{
		
		
		if (listener != null)
		{
			listener.onStatus(statusCode ,description);
			
			return;
		}
	}
		
		
	@Override
	public void onError(int errorCode ,String description )
		
	{
		
		
		if (listener != null)
		{
			listener.onError(errorCode ,description);
			
			return;
		}
	}
		
		
	@Override
	public void onProgress(int percentDone )
		
	{
		
		
		if (listener != null)
		{
			listener.onProgress(percentDone);
			
			return;
		}
	}
		
		
	@Override
	public void onWarning(int warningCode ,String description )
		
	{
		
		
		if (listener != null)
		{
			listener.onWarning(warningCode ,description);
			
			return;
		}
	}
		
		
	@Override
	public void onHeader(String field ,String value )
		
	{
		
		
		if (listener != null)
		{
			listener.onHeader(field ,value);
			
			return;
		}
	}
		
		
	@Override
	public void onPayload(String fileName ,byte[] payload )
		
	{
		
		
		if (listener != null)
		{
			listener.onPayload(fileName ,payload);
			
			return;
		}
	}
		
		
	@Override
	public void onFile(String messageId ,String receiverCode ,String subject ,byte[] file )
		
	{
		
		
		if (listener != null)
		{
			listener.onFile(messageId ,receiverCode ,subject ,file);
			
			return;
		}
	}
		
		
	@Override
	public void onFileInfo(byte[] connId ,String messageId ,String receiverCode ,String subject ,boolean[] unEnveloped )
		
	{
		
		
		if (listener != null)
		{
			listener.onFileInfo(connId ,messageId ,receiverCode ,subject ,unEnveloped);
			
			return;
		}
	}
		
		
	@Override
	public void onMessage(String message )
		
	{
		
		
		if (listener != null)
		{
			listener.onMessage(message);
			
			return;
		}
	}
		
		
	@Override
	public void onCount(int batch )
		
	{
		
		
		if (listener != null)
		{
			listener.onCount(batch);
			
			return;
		}
	}
		
		
	@Override
	public void onData(int connId ,long batch ,int errorCode ,byte[] dataToSend )
		
	{
		
		if (listener != null)
		{
			listener.onData(connId ,batch ,errorCode ,dataToSend);
			
			return;
		}
	}
		
		
}
