/*
 * Downloads a list's CSV export through the Slack API. The download URL comes from
 * ListCsvDownloadUrl if given. Otherwise a download job is started, unless JobId names an existing
 * one, and polled until it reports a URL. The bytes are then fetched with the row's access token.
 * They go to a file under FileLocation, to a supplied output stream, or into FileData as base64 or
 * text. The action then writes a single output row with JobId, Status, DownloadUrl and Success.
 */
package CydaZo;

import java.io.OutputStream;

public class SlackListDownloadAction implements Action
{
	@Override
	public void execute(ActionContext context) throws ProcessingException
	{
		DataRow inRow = context.getInputRow();

		// Copies the action parameters onto the input row, which the HTTP calls below use as their
		// settings.
		PropertyUtils.copyParameters(context.getParams(), inRow, false);
		String listId = context.getString("ListId");
		String directCsvUrl = context.getString("ListCsvDownloadUrl");
		String jobId = context.getString("JobId");
		boolean includeArchived = PropertyUtils.asBoolean(context.getString("IncludeArchived"), false);
		String fileLocation = context.getString("FileLocation");
		boolean encodingBase64 = PropertyUtils.equalsIgnoreCase("BASE64", context.getString("Encoding"));

		boolean hasDirectCsvUrl = !PropertyUtils.isEmpty(directCsvUrl);
		boolean hasListId = !PropertyUtils.isEmpty(listId);
		boolean hasJobId = !PropertyUtils.isEmpty(jobId);

		// A JobId alone is not enough, because polling also needs the ListId.
		if (!hasDirectCsvUrl && !hasListId)
		{
			throw ErrorFactory.create(null,
				new ErrorDetail("DownloadList requires either ListCsvDownloadUrl or ListId."));
		}

		// The disk access check runs only when writing to a file, and it runs before any network
		// call.
		if (!PropertyUtils.isEmpty(fileLocation))
		{
			SlackConnection conn = (SlackConnection) context.getObject("connection");
			conn.checkAccess("diskio", context.getString("operationname"));
		}

		String downloadUrl = "";
		String finalStatus = "";
		// This default name stays only when a direct URL is given without a ListId.
		String fileName = "list.csv";

		if (hasDirectCsvUrl)
		{
			// ListCsvDownloadUrl given directly - skip the start + poll step
			downloadUrl = directCsvUrl;
			if (hasListId)
			{
				fileName = listId + ".csv";
			}
		}
		else
		{
			// Start the download job unless a JobId was supplied
			if (!hasJobId)
			{
				// When JobId is supplied this step is skipped, so a job started by an earlier run
				// is polled again.
				jobId = startDownload(inRow, listId, includeArchived);
			}

			// Poll slackLists.download.get until COMPLETED or until 30 attempts exhausted.
			String[] pollResult = pollDownload(inRow, listId, jobId);
			finalStatus = pollResult[0];
			downloadUrl = pollResult[1];
			fileName = listId + ".csv";
		}

		OutputStream fileStream = (OutputStream) context.getObject("stream:FileStream");

		// FileLocation takes priority over a supplied stream, and FileData is used only when
		// neither is present.
		int outputType = 0;  // 0 - file, 1 - stream, 2 - FileData output
		if (!PropertyUtils.isEmpty(fileLocation))
		{
			outputType = 0;
		}
		else if (fileStream != null)
		{
			outputType = 1;
		}
		else
		{
			outputType = 2;
		}

		HttpRequest requestObject = new HttpRequest(inRow, ColumnUtils.getSettings(context));
		requestObject.setBinaryResponse(true);
		requestObject.setContentType("application/x-www-form-urlencoded");
		requestObject.setAuthorization("Bearer " + inRow.getValue("accesstoken"));
		requestObject.setUrl(downloadUrl);

		if (outputType == 1)
		{
			requestObject.setOutputStream(fileStream);
		}

		HttpPagedRequest agent = new HttpPagedRequest();
		// For stream output the request writes to the stream itself, and the returned bytes are
		// used only for file and FileData output.
		byte[] bytesResult = agent.fetchBytes("GET", requestObject);

		if (outputType == 0)
		{
			FileUtil.writeFile(context, bytesResult, PropertyUtils.combinePath(fileLocation, fileName), 2);
		}
		else if (outputType == 2)
		{
			context.put("FileData", encodingBase64 ? PropertyUtils.encodeBytes(bytesResult) : PropertyUtils.toText(bytesResult));
		}

		// JobId is reported whenever one was supplied or started. Status is reported only when
		// polling set it.
		if (!PropertyUtils.isEmpty(jobId))
		{
			context.put("JobId", jobId);
		}
		if (!PropertyUtils.isEmpty(finalStatus))
		{
			context.put("Status", finalStatus);
		}
		context.put("DownloadUrl", downloadUrl);
		context.put("Success", "true");

		context.endRow();
	}

	// POST to slackLists.download.start. Returns the job_id string.
	private String startDownload(DataRow inRow, String listId, boolean includeArchived) throws ProcessingException
	{
		// include_archived is added to the URL only when true, so false leaves the server's
		// default in place.
		StringBuilder sb = new StringBuilder("https://slack.com/api/");
		sb.append("slackLists.download.start?list_id=").append(PropertyUtils.encode(listId));
		if (includeArchived)
		{
			sb.append("&include_archived=true");
		}

		HttpPagedRequest agent = new HttpPagedRequest();
		agent.executeWithProperties(sb.toString(), "post", "/json", inRow);

		DataRow response = agent.getResponse();
		// A missing response or an empty job_id stops the action with an error naming the list.
		String jobId = response == null ? null : response.getValue("job_id");
		if (PropertyUtils.isEmpty(jobId))
		{
			throw ErrorFactory.create(null,
				new ErrorDetail("slackLists.download.start did not return a job_id for list " + listId + "."));
		}
		return jobId;
	}

	// Polls slackLists.download.get. Returns {finalStatus, downloadUrl} once COMPLETED.
	// Bounded retry: 30 attempts with 2000ms pauses between them. Emits a resumable error if exhausted.
	private String[] pollDownload(DataRow inRow, String listId, String jobId) throws ProcessingException
	{
		String url = "https://slack.com/api/slackLists.download.get?list_id=" + PropertyUtils.encode(listId)
			+ "&job_id=" + PropertyUtils.encode(jobId);

		String lastStatus = "";
		// Makes up to 30 requests with 2000 ms pauses between them and no pause after the last, so
		// at most 29 × 2 = 58 seconds are spent waiting. Running out of attempts raises an error
		// that tells the user to re-run with the JobId.
		for (int attempt = 0; attempt < 30; attempt++)
		{
			HttpPagedRequest agent = new HttpPagedRequest();
			agent.executeWithProperties(url, "post", "/json", inRow);

			DataRow response = agent.getResponse();
			// A missing response counts as not finished yet.
			if (response != null)
			{
				lastStatus = response.getValue("status");
				String downloadUrl = response.getValue("download_url");
				// The status is compared case-insensitively. A COMPLETED status without a download
				// URL keeps polling.
				if (PropertyUtils.equalsIgnoreCase(lastStatus, "COMPLETED") && !PropertyUtils.isEmpty(downloadUrl))
				{
					return new String[]{ lastStatus, downloadUrl };
				}
				if (PropertyUtils.equalsIgnoreCase(lastStatus, "FAILED"))
				{
					throw ErrorFactory.create(null,
						new ErrorDetail("slackLists.download.get reported FAILED for job " + jobId + " on list " + listId + "."));
				}
			}

			// not yet done; back off briefly before the next poll
			if (attempt < 29)
			{
				try
				{
					// If the pause is interrupted, the whole action stops with an error instead of
					// polling again.
					Thread.sleep(2000L);
				}
				catch (Exception e)
				{
					throw ErrorFactory.create(e, new ErrorDetail("DownloadList polling was interrupted."));
				}
			}
		}

		// bounded retry exhausted - surface a resumable error regarding the running job id
		throw ErrorFactory.create(null,
			new ErrorDetail("slackLists.download.get did not reach status COMPLETED for job " + jobId
				+ " on list " + listId + " (last status: " + (PropertyUtils.isEmpty(lastStatus) ? "unknown" : lastStatus)
				+ "). Re-run DownloadList with JobId=" + jobId + " to resume polling."));
	}

	@Override
	public String getName()
	{
		return "";
	}
}
