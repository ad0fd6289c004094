/*
 * A process-wide cache of deserialized workflow beans, keyed by the MD5 of each workflow file's
 * bytes and stored in one packed file in the temp root. The packed file's main object maps hash to
 * object id, and each bean is stored under its id. The constructor loads that map; get is
 * synchronized, so reads and writes of the file happen one at a time.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.clc.persistence.file.PackedFile;
import com.zalvevio.api.clc.persistence.file.PackedFileImpl;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class WorkbenchWorkflowCache {
	final static WorkbenchWorkflowCache INSTANCE = new WorkbenchWorkflowCache();
    /**
     * Product id and major version are part of the file name, so each product and version keeps
     * its own cache.
     */
    private final File globalTmpFile = new File(FileUtil.getTempRootFolder(), "workflow-" + ProgramInfo.getProductId() + "-" + ProgramInfo.getMajorVersionString() + ".cache");
	
	private Map<String, Integer> cachedWorkflows;

	private WorkbenchWorkflowCache() {
		// Any failure while reading, including a missing file, leaves an empty map and deletes the
		// file.
		boolean cleanCache = false;
		try(final PackedFile pf = PackedFileImpl.getPackedFileForReading(this.globalTmpFile)) {
			this.cachedWorkflows = (Map<String, Integer>) pf.readMainObject();
		} catch (RuntimeException e) {
			cleanCache = true;
		} catch (Exception e) {
			cleanCache = true;
		}
		if(cleanCache) {
			this.cachedWorkflows = new HashMap<>();
			this.globalTmpFile.delete();
		}
	}
	
	/**
	 * On a hit the bean is read by its id; if that read fails the key is dropped and the file is
	 * deserialized again. On a miss a new id is allocated, the updated map is stored as the main
	 * object and the bean under the id. A null hash skips caching, and the bean is returned even
	 * when writing fails.
	 */
	synchronized WorkflowBean get(File workflowFile) {
		final String md5Hash = computeMD5Hash(workflowFile);
		final Integer cacheIndex = this.cachedWorkflows.get(md5Hash);
		if(cacheIndex != null) {
			try(final PackedFile pf = PackedFileImpl.getPackedFileForReading(this.globalTmpFile)) {
				return (WorkflowBean)pf.readObject(cacheIndex.intValue());
			} catch (IOException | ClassNotFoundException e) {
				this.cachedWorkflows.remove(md5Hash);
			}

		} 

		final WorkflowBean workflow = new WorkflowSerializer().deserialize(workflowFile);
		if(md5Hash != null) {
			try(final PackedFile pf = PackedFileImpl.getPackedFile(this.globalTmpFile)) {
				final int id = pf.allocateNewId();
				this.cachedWorkflows.put(md5Hash, id);
				pf.writeMainObject(this.cachedWorkflows);
				pf.overWriteObject(id, workflow);
			} catch (IOException e) {
				
			}
		}
		return workflow;
	}
	
	/**
	 * Reads in 64 KiB chunks and returns the 16-byte digest as a 24-character Base64 string, or
	 * null when the file cannot be read.
	 */
	private static String computeMD5Hash(File file) {
		try (final FileInputStream fis = new FileInputStream(file); final BufferedInputStream bis = new BufferedInputStream(fis)) {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			int bytesRead;
			final byte[] buffer = new byte[65536];
			while((bytesRead = bis.read(buffer, 0 , buffer.length)) != -1) {
				messageDigest.update(buffer, 0, bytesRead);
			}
			return Base64.getEncoder().encodeToString(messageDigest.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
