//A request for a path on the server, with its data
public final class LinkRequest
{
	public String url;
	public String data;

	/**
	 * load adds "?"+data only when data is neither null nor empty.
	 */
	public LinkRequest(String newurl, String newdata)
	{
		url = newurl;
		data = newdata;
	}
}
