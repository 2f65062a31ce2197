package CydaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers and attachments of a component's outgoing message.
 */
public class RequestInfo
{
	public final List<String[]> headers = new ArrayList<>();
	public final List<MessageInfo> parts = new ArrayList<>();
}
