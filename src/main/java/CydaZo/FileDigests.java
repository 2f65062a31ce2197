package CydaZo;

/**
 * A file entry together with its lazily computed digests.
 */
    class FileDigests
	{
		FileDigests()
		{
			computed = false;

			contentType = "";
			contentId = "";
			md5 = "";
			sha1 = "";
			sha256 = "";
			content = null;
		}

		/**
		 * The file's content type.
		 */
		String contentType;
		/**
		 * The file's content id.
		 */
		String contentId;
		/**
		 * The file's MD5 hash.
		 */
		String md5;
		/**
		 * The file's SHA1 hash.
		 */
		String sha1;
		/**
		 * The file's SHA256 hash.
		 */
		String sha256;
		/**
		 * The file's content.
		 */
		SourceFile content;
		/**
		 * Indicates whether or not the digests for this file entry have been computed.
		 */
		boolean computed;

		public String getMd5()
		{
			// An empty string means the digest has not been computed yet. The computed flag is not
			// used here.
			if (md5.length() == 0 && content != null)
			{
				md5 = HashUtil.digest("MD5", content.getData());
			}
			return md5;
		}

		public String getSha1()
		{
			if (sha1.length() == 0 && content != null)
			{
				sha1 = HashUtil.digest("SHA1", content.getData());
			}
			return sha1;
		}

		public String getSha256()
		{
			if (sha256.length() == 0 && content != null)
			{
				sha256 = HashUtil.digest("SHA256", content.getData());
			}
			return sha256;
		}
	}
