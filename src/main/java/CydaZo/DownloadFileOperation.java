package CydaZo;

import java.io.OutputStream;

/**
 * DownloadFile: files.info gives the file's name and download URL, and the file goes where
 * DownloadList puts its CSV: into the FileLocation folder, to the FileStream stream, or else into
 * the FileData output (Base64 when Encoding says so).
 */
public class DownloadFileOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String fileId = ProcedureAction.required(context, "FileId");
		String fileLocation = context.getString("FileLocation");
		if (!PropertyUtils.isEmpty(fileLocation))
		{
			SlackConnection conn = (SlackConnection) context.getObject("connection");
			conn.checkAccess("diskio", context.getString("operationname"));
		}
		DataRow file = ProcedureAction.post(context, "files.info?file=" + PropertyUtils.encode(fileId));
		String fileName = file.getValue("file_name");

		HttpRequest request = new HttpRequest(context.getParams(), ColumnUtils.getSettings(context));
		request.setBinaryResponse(true);
		request.setAuthorization("Bearer " + context.getString("accesstoken"));
		request.setUrl(file.getValue("file_url_private_download"));
		OutputStream fileStream = (OutputStream) context.getObject("stream:FileStream");
		if (PropertyUtils.isEmpty(fileLocation) && fileStream != null)
		{
			request.setOutputStream(fileStream);
		}
		byte[] data = new HttpPagedRequest().fetchBytes("GET", request);

		if (!PropertyUtils.isEmpty(fileLocation))
		{
			FileUtil.writeFile(context, data, PropertyUtils.combinePath(fileLocation, fileName), 2);
		}
		else if (fileStream == null)
		{
			boolean base64 = PropertyUtils.equalsIgnoreCase("BASE64", context.getString("Encoding"));
			context.put("FileData", base64 ? PropertyUtils.encodeBytes(data) : PropertyUtils.toText(data));
		}
		context.put("FileName", fileName);
		context.put("Success", "true");
		context.endRow();
	}
}
