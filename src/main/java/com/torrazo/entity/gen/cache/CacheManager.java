/*
 * Keeps one ElementClassCache per entity name, loaded from and saved to "NAME.cache" in the output
 * folder. A cache recorded for another family, or for other contents of the entity's source
 * files, is replaced by an empty one.
 */
package com.torrazo.entity.gen.cache;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class CacheManager {

	private final File dir;

	private final Map<String, ElementClassCache> caches = new HashMap<>();

	private CacheManager(File dir) {
		this.dir = dir;
	}

	public static CacheManager create(File dir) {
		return new CacheManager(dir);
	}

	public ElementClassCache find(IElementClass<IModule> ec, String family, Collection<File> sources) {
		CRC32 crc = new CRC32();
		for (File source : sources) {
			try {
				crc.update(Files.readAllBytes(source.toPath()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		ElementClassCache cache = find(ec.getName(), family);
		if (cache.sourcesChecksum != crc.getValue()) {
			cache = new ElementClassCache(ec.getName(), family, crc.getValue(), cache.file);
			caches.put(ec.getName(), cache);
		}
		return cache;
	}

	/**
	 * Never returns null: an entity without a cache gets an empty one.
	 */
	public ElementClassCache find(String name, String family) {
		ElementClassCache cache = caches.get(name);
		if (cache == null) {
			File file = new File(dir, name + ".cache");
			cache = ElementClassCache.load(file);
			if (cache == null || !cache.family.equals(family)) cache = new ElementClassCache(name, family, 0, file);
			caches.put(name, cache);
		}
		return cache;
	}
}
