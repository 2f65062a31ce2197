// Stands in for the AS2 sender component of a third-party EDI toolkit, which cannot be had here.
// Its settings are stored and answered through config; process hands the payload to the owner.
package CydaZo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class As2SenderComponent extends ComponentBase
{
	public boolean initializing;

	public As2SenderComponent(Object owner, Object bound)
	{
		super(owner, bound);
	}

	public void setCompress(boolean value) throws WrappedException { config("Compress=" + value); }
	public void setSenderId(String value) throws WrappedException { config("SenderId=" + value); }
	public void setReceiverId(String value) throws WrappedException { config("ReceiverId=" + value); }
	public void setUrl(String value) throws WrappedException { config("Url=" + value); }
	public void setTransferMode(int value) throws WrappedException { config("TransferMode=" + value); }
	public void setEncryptionAlgorithm(String value) throws WrappedException { config("EncryptionAlgorithm=" + value); }
	public void setSubject(String value) throws WrappedException { config("Subject=" + value); }
	public void setMessageId(String value) throws WrappedException { config("MessageId=" + value); }
	public void setReceiptTo(String value) throws WrappedException { config("ReceiptTo=" + value); }
	public void setReceiptOptions(String value) throws WrappedException { config("ReceiptOptions=" + value); }
	public void setLogDirectory(String value) throws WrappedException { config("LogDirectory=" + value); }
	public void setLogFile(String value) throws WrappedException { config("LogFile=" + value); }
	public void setContentType(String value) throws WrappedException { config("ContentType=" + value); }
	public void setSignatureAlgorithm(String value) throws WrappedException { config("SignatureAlgorithm=" + value); }
	public void setTimeout(int value) throws WrappedException { config("Timeout=" + value); }
	public void setRequestReceipt(boolean value) throws WrappedException { config("RequestReceipt=" + value); }
	public void setOverwrite(boolean value) throws WrappedException { config("Overwrite=" + value); }
	public void setAbout(String value) throws WrappedException { config("About=" + value); }

	/** A file name alone sends that file; otherwise the values are subject, message type and payload. */
	public void process(MessageArgs message) throws WrappedException
	{
		EventListener events = (EventListener) owner;
		if (message.values.length == 1)
		{
			try
			{
				events.onPayload(message.values[0], Files.readAllBytes(Paths.get(message.values[0])));
			}
			catch (IOException e)
			{
				throw new WrappedException(e);
			}
		}
		else
		{
			events.onPayload(message.values[0], message.values[2].getBytes(StandardCharsets.UTF_8));
		}
	}
}
