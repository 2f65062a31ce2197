package CydaZo;

/**
 * Takes the decoded characters of a response body, chunk by chunk.
 */
public interface ResponseFilter
{
	void writeChars(char[] sourceData, int start, int end) throws Exception;
}
