/*
 * Loads localized strings, region names and gift names for one language from a stored cache, from
 * bundled classpath files, or by download. Each resource is named by a kind prefix plus the
 * language. register() routes a loaded resource by that prefix into text and offsets, regions or
 * gifts, which getText and the two lookups read. setLanguage runs on a parallel thread and fetches
 * the three kinds in turn. Each download blocks on lock until a network callback sets answered,
 * and when downloading fails it falls back to loadLocal.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Localizer implements ResultListener
{
	/**
	 * Replaced by setLanguage only when all three downloads for the new language succeed; every
	 * resource name is built from it.
	 */
	public String language;
	
	/**
	 * Resources registered so far, keyed by resource name; downloadResource reuses an entry so its
	 * version goes with the request.
	 */
	private Hashtable cache = new Hashtable(3);
	
	private String text; // LineBuffer.text.toString()
	
	private int[] offsets; // LineBuffer.lineStarts plus the text length
	
	private Hashtable regions; // PropertyMap.entries
	
	private Hashtable gifts; // PropertyMap.entries
	
	/**
	 * Monitor for the answered handshake between the downloading thread and the result callbacks.
	 */
	private final Object lock = new Object();
	
	/**
	 * Resource the running download writes into; set by downloadResource before the request and
	 * read by onResult.
	 */
	private PropertyBase currentResource;
	
	/**
	 * Collects the data blocks of the current download; created when block 1 arrives.
	 */
	private ByteArrayOutputStream buffer;
	
	/**
	 * Set by onError, onTimeout, a version-0 reply or an unavailable network; setLanguage checks
	 * it after each downloadResource.
	 */
	private boolean failed;
	
	private boolean answered; // a callback has ended the current download

	
	public Localizer(String language)
	{
		this.language = language;
	}
	
	/**
	 * Returns the slice between two consecutive offsets. The last index gives an empty string, and
	 * any index past it gives "key#" plus the index. Needs a base resource to have been
	 * registered, since offsets starts null; a negative index throws.
	 */
	public final String getText(int index)
	{
		if (index >= this.offsets.length) return "key#" + index;
		if (index == this.offsets.length - 1)
			return this.text.substring(this.offsets[index]);
		return this.text.substring(this.offsets[index], this.offsets[index+1]);
	}

	/**
	 * Returns the mapped region name, or the given key itself when the map has no entry.
	 */
	public final String lookupRegion(String region)
	{
		String regionName = (String) this.regions.get(region);
		if (regionName == null) return region;
		else return regionName;
	}
	
	/**
	 * Returns the mapped gift name, or the given key when none is stored.
	 */
	public final String lookupGift(String gift)
	{
		String resolvedGift = (String) this.gifts.get(gift);
		if (resolvedGift == null) return gift;
		else return resolvedGift;
	}
	
	/**
	 * Loads base, gifts, then regions. A failure in one kind keeps whatever data that kind already
	 * had and does not stop the others.
	 */
	public final void loadLocal()
	{
		this.loadBase();
		this.loadGifts();
		
		String resourceName = "l10nregions_" + this.language;
		StreamUtil.registerType(resourceName, PropertyMap.class);
		PropertyMap resource = null;
		try
		{
			// a cached copy older than the bundled one is discarded
			resource = (PropertyMap) ResourceCache.load(resourceName);
			// A null result or a wrong type throws and is caught, leaving resource null so the
			// bundled file is read instead.
			if (resource.getVersion() < 12) resource = null;
		}
		catch (Throwable ignore) { }
		
		if (resource == null)
		{
			resource = new PropertyMap();
			try
			{
				// A missing bundled file yields empty content, which register then skips.
				resource.setContent(readResource(resourceName));
				// Stamps the bundled copy with the minimum accepted version; a later download that
				// reuses this object ignores replies not newer than it.
				resource.version = 12;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return;
			}
		}
		
		resource.name = resourceName;
		this.register(resource);
	}

	// ===========================================================================
	// private methods
	// ===========================================================================
	
	private void loadBase()
	{
		// Same cache-then-bundled steps as loadLocal, with a minimum version of 16 for the
		// line-based text.
		String resourceName = "l10nbase_" + this.language;
		StreamUtil.registerType(resourceName, LineBuffer.class);
		LineBuffer resource = null;
		try
		{
			resource = (LineBuffer) ResourceCache.load(resourceName);
			if (resource.getVersion() < 16) resource = null;
		}
		catch (Throwable ignore) { }
		
		if (resource == null)
		{
			resource = new LineBuffer();
			try
			{
				resource.setContent(readResource(resourceName));
				resource.version = 16;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return;
			}
		}
		
		resource.name = resourceName;
		this.register(resource);
	}

	private void loadGifts()
	{
		// Same steps for gift names, with a minimum version of 6.
		String resourceName = "l10ngifts_" + this.language;
		StreamUtil.registerType(resourceName, PropertyMap.class);
		PropertyMap resource = null;
		try
		{
			resource = (PropertyMap) ResourceCache.load(resourceName);
			if (resource.getVersion() < 6) resource = null;
		}
		catch (Throwable ignore) { }
		
		if (resource == null)
		{
			resource = new PropertyMap();
			try
			{
				resource.setContent(readResource(resourceName));
				resource.version = 6;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return;
			}
		}
		
		resource.name = resourceName;
		this.register(resource);
	}

	// ===========================================================================
	// methods called from parallel thread
	// ===========================================================================
	
	/**
	 * Parallel thread
	 */
	public final void setLanguage(String language)
	{
		// set once the region's default locale has been tried
		int regionFallback = 0;
		while (true)
		{
			// Recomputed on each pass; languageChanged is raised when no previous language is
			// stored or it differs from the configured locale.
			String previousLanguage = Storage.getInstance().get("user.", "previousLanguage");
			if (MessageFormatter.isEmpty(previousLanguage) || !previousLanguage.equals(Config.getLocale()))
				MainController.languageChanged = true;
			
			this.failed = false;
			// Base text decides whether the requested language is usable; gifts and regions are
			// tried only after it downloads.
			this.downloadResource("l10nbase_"+language);
			if (!failed)
			{
				this.downloadResource("l10ngifts_"+language);
				if (!failed)
				{
					this.downloadResource("l10nregions_"+language);
					if (!failed)
					{
						// The language is adopted only when all three downloads succeed.
						this.language = language;
					}
				}
				else
				{
					// Gifts failed: restore local base and gifts for the current language, then
					// try its regions.
					this.loadBase();
					this.loadGifts();
					this.failed = false;
					this.downloadResource("l10nregions_"+this.language);
				}
				break;
			}
			
			String regionLanguage = null;
			String countryCode = MainController.getInstance().getSessionToken();
			// Base failed: once only, look up a default language for the lowercased session token
			// in the configured region table and retry the loop with it.
			if (regionFallback == 0 && countryCode != null)
			{
				String fallback = Config.lookup(Config.getString("localization.default-locale-by-region", null), countryCode.toLowerCase());
				if (fallback != null)
					regionLanguage = fallback;
			}
			
			if (regionLanguage != null)
			{
				regionFallback = 1;
				language = regionLanguage;
			}
			else
			{
				// No fallback left: keep the current language, restore its local base, and try
				// downloading its gifts and regions.
				this.loadBase();
				this.failed = false;
				this.downloadResource("l10ngifts_"+this.language);
				if (!failed)
				{
					this.downloadResource("l10nregions_"+this.language);
				}
				break;
			}
		}
		
		// A download still failed at the end reloads all three kinds from cache or bundle.
		if (failed) this.loadLocal();
		
		if (Config.getBoolean("localization.can-change-language", true))
		{
			Tracer tracer = MainController.getInstance().network.getTracer();
			ActionHandle timer = tracer.begin(MainController.SESSION_STAT);
			tracer.end(timer, "language.on-start.".concat(this.language));
			tracer.end(timer, "locale.on-start.".concat(Config.getLocale()));
			
			// The first-launch events are sent once, guarded by a stored flag.
			if (MessageFormatter.isEmpty(Storage.getInstance().get("user.", "languageOnFirstLaunch")))
			{
				tracer.end(timer, "language.on-first-launch.".concat(this.language));
				tracer.end(timer, "locale.on-first-launch.".concat(Config.getLocale()));
				
				Storage.getInstance().put("user.", "languageOnFirstLaunch", "true");
			}
		}
	}

	/**
	 * Parallel thread
	 */
	private void downloadResource(String resourceName)
	{
		// A cached resource is reused so its version is sent; otherwise a new empty one at version
		// 0 asks for everything.
		PropertyBase resource = (PropertyBase)cache.get(resourceName);
		if (resource == null)
		{
			if (resourceName.startsWith("l10nbase_"))
			{
				resource = new LineBuffer();
				StreamUtil.registerType(resourceName, LineBuffer.class);
			}
			else
			{
				resource = new PropertyMap();
				StreamUtil.registerType(resourceName, PropertyMap.class);
			}
			resource.name = resourceName;
			resource.version = 0;
		}
		
		Tracer tracer = MainController.getInstance().network.getTracer();
		ActionHandle timer = tracer.begin(MainController.SESSION_STAT);
		try
		{
			this.currentResource = resource;
			this.answered = false;
			// A request is sent only when getState((byte) 1) returns 2; otherwise the download
			// counts as failed without waiting.
			if (MainController.getInstance().network.getState((byte) 1) == 2)
			{
				MainController.getInstance().network.sendRequest(this.currentResource.name,
						String.valueOf(this.currentResource.version), this);
				// wait until the result callbacks have finished (they may have before this thread gets here)
				synchronized (this.lock)
				{
					try
					{
						while (!this.answered) this.lock.wait();
					}
					catch (InterruptedException ignore) {}
				}
			}
			else
			{
				this.failed = true;
			}
			tracer.end(timer, "download-l10n-resource.".concat(resourceName));
		}
		catch (Throwable t)
		{
			tracer.abort(timer, "download-l10n-resource.".concat(resourceName));
			t.printStackTrace();
		}
		// The entry is dropped after every attempt; register puts it back when new content
		// arrives.
		this.cache.remove(resourceName);
	}
	
	/**
	 * Parallel thread
	 */
	public final void onResult(long totalBlocks, long currentBlock, Object resultBlock)
	{
		try
		{
		byte[] chunk;
		// Blocks are numbered from 1; later blocks arrive as raw byte arrays.
		if (currentBlock == 1)
		{
			// the first block carries the version followed by the first chunk of data
			DataList list = (DataList)resultBlock;
			
			Enumeration2 items = list.iterator();
			int version = (int)((Long)items.next()).longValue();
				
			// Version 0 marks the resource as unavailable.
			if (version == 0)
			{
				this.failed = true;
				synchronized (this.lock)
				{
					this.answered = true;
					this.lock.notifyAll();
				}
				return;
			}
			else if (version <= this.currentResource.version)
			{
				synchronized (this.lock)
				{
					this.answered = true;
					this.lock.notifyAll();
				}
				return;
			}
			
			this.currentResource.version = version;
			// A newer version with no data ends the download without new content.
			if (!items.hasNext())
			{
				synchronized (this.lock)
				{
					this.answered = true;
					this.lock.notifyAll();
				}
				return;
			}
			
			chunk = (byte[])items.next();
			// Capacity estimated from the first chunk: 4 blocks with a 1024-byte first chunk start
			// at 4096 bytes.
			this.buffer = new ByteArrayOutputStream((int)totalBlocks*chunk.length);
		}
		else
		{
			chunk = (byte[])resultBlock;
		}
		
		this.buffer.write(chunk); 
		// On the last block the assembled bytes become the resource content and are saved and
		// registered before the waiting thread is released.
		if (totalBlocks == currentBlock)
		{
			byte[] resourceData = this.buffer.toByteArray();
			this.currentResource.setContent(resourceData);
			
			ResourceCache.save(this.currentResource.name, this.currentResource);
			this.register(this.currentResource);
			
			synchronized (this.lock)
			{
				this.answered = true;
				this.lock.notifyAll();
			}
		}
		}
		catch (Throwable t)
		{
			// An exception releases the waiter without setting failed.
			t.printStackTrace();
			synchronized (this.lock)
			{
				this.answered = true;
				this.lock.notifyAll();
			}
		}
	}

	/**
	 * Parallel thread
	 */
	public final void onError(long code)
	{
		// Marks the download failed and wakes the thread waiting in downloadResource.
		this.failed = true;
		synchronized (this.lock)
		{
			this.answered = true;
			this.lock.notifyAll();
		}
	}

	/**
	 * Parallel thread
	 */
	public final void onTimeout()
	{
		// Same as onError: failed, then wake the waiter.
		this.failed = true;
		synchronized (this.lock)
		{
			this.answered = true;
			this.lock.notifyAll();
		}
	}

	private void register(PropertyBase resource)
	{
		// Empty resources, such as a missing bundled file, are ignored and leave the current data
		// in place.
		if (resource.isEmpty())
			return;
		
		this.cache.put(resource.name, resource);
		if (resource.name.startsWith("l10nbase_"))
		{
			LineBuffer buffer = (LineBuffer)resource;
			this.text = buffer.text.toString();
			// One extra slot holds the text length so the last line's end is known; line starts
			// [0,5] with 9 characters give [0,5,9].
			this.offsets = new int[buffer.lineStarts.size()+1];
			for (int i = 0, size = buffer.lineStarts.size(); i < size; i++)
			{
				int offset = ((Integer)buffer.lineStarts.elementAt(i)).intValue();
				this.offsets[i] = offset;
			}
			this.offsets[buffer.lineStarts.size()] = this.text.length();
		}
		else if (resource.name.startsWith("l10nregions_"))
		{
			PropertyMap map = (PropertyMap)resource;
			this.regions = map.entries;
		}
		else if (resource.name.startsWith("l10ngifts_"))
		{
			PropertyMap map = (PropertyMap)resource;
			this.gifts = map.entries;
		}
	}
	
	// ===========================================================================
	// other
	// ===========================================================================
	
	private static byte[] readResource(String resourceName) throws IOException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The leading slash makes the name absolute on the classpath.
		InputStream is = Localizer.class.getResourceAsStream("/" + resourceName);
		// A missing file leaves the stream empty, so an empty array is returned instead of an
		// error.
		if (is != null) StreamUtil.copy(is, content);
		
		return content.toByteArray();
	}
}
