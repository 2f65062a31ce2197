package CydaZo;

import java.io.IOException;
import java.io.InputStream;

/**
 * AddOrRemoveProfilePhoto: Action Add sends the image from FullPath or the Content stream to
 * users.setPhoto; Remove calls users.deletePhoto.
 */
public class ProfilePhotoOperation implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		String action = ProcedureAction.required(context, "Action");
		if (PropertyUtils.equalsIgnoreCase(action, "Remove"))
		{
			ProcedureAction.post(context, "users.deletePhoto");
		}
		else if (PropertyUtils.equalsIgnoreCase(action, "Add"))
		{
			String fullPath = context.getString("FullPath");
			InputStream image = (InputStream) context.getObject("stream:Content");
			if (!PropertyUtils.isEmpty(fullPath))
			{
				((SlackConnection) context.getObject("connection")).checkAccess("diskio", context.getString("operationname"));
				image = FileUtil.openStream(context, fullPath, 2);
			}
			else if (image == null)
			{
				throw ErrorFactory.create(393219, ErrorCategory.SQL,
						"Column {0} is required to execute this Stored Procedure.", "FullPath OR Content");
			}
			MultipartContent body = new MultipartContent();
			body.setBoundary("--------------------------" + PropertyUtils.newGuid());
			try
			{
				String fileName = PropertyUtils.getFileName(PropertyUtils.firstNonEmpty(fullPath, "image"));
				body.addPart(image).addHeader("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"");
			}
			catch (IOException e)
			{
				throw ErrorFactory.wrap(e);
			}
			new HttpPagedRequest(body).executeWithProperties("https://slack.com/api/users.setPhoto", "POST", "/json", context.getParams());
		}
		else
		{
			throw ErrorFactory.create(393219, ErrorCategory.SQL,
					"'{0}' is an invalid value for Action. Accepted values are: Add, Remove.", action);
		}
		context.put("Success", "true");
		context.endRow();
	}
}
