package CydaZo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads and writes the files the operations take and give. The context and mode the callers pass
 * are not needed for plain files.
 */
public class FileUtil
{
	public static InputStream openStream(ActionContext context, String path, int mode) throws ProcessingException
	{
		try
		{
			// Read whole, so no file handle stays open whatever the caller does next.
			return new ByteArrayInputStream(Files.readAllBytes(Paths.get(path)));
		}
		catch (IOException e)
		{
			throw ErrorFactory.wrap(e);
		}
	}

	/** Writes the bytes to the file, replacing it, and makes its missing directories. */
	public static void writeFile(ActionContext context, byte[] data, String path, int mode) throws ProcessingException
	{
		try
		{
			Path file = Paths.get(path).toAbsolutePath();
			Files.createDirectories(file.getParent());
			Files.write(file, data);
		}
		catch (IOException e)
		{
			throw ErrorFactory.wrap(e);
		}
	}
}
