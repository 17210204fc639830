//A link of an action box: a path on the server and the data sent with it
public final class EventLink
{
	public String url;
	public boolean active;
	private String data;

	public EventLink(String newurl, String newdata)
	{
		url = newurl;
		// data may be null. The first link of a B line always gets null.
		data = newdata;
	}

	public final String getData()
	{
		return data;
	}
}
