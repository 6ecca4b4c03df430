/*
 * Works out where attachment files live on disk. The root is the bootstrap attachment location
 * plus "ver003". Below it is either a per-space directory hierarchy derived from the space id by
 * HierarchicalContentFileSystemHelper, or the fixed "nonspaced" folder. A per-container directory
 * from the same helper sits below that.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.util;

import com.atlassian.confluence.pages.persistence.dao.BootstrapAttachmentLocationResolver;
import com.atlassian.confluence.pages.persistence.dao.filesystem.HierarchicalContentFileSystemHelper;

import java.io.File;
import java.util.Optional;

public class FileSystemHelper
{
    public static final String NON_SPACED_DIRECTORY_NAME = "nonspaced";

    public static final String ATTACHMENT_SUBDIRECTORY_NAME = "ver003";

    /**
     * Both helpers are static, so every call shares the same instances.
     */
    private static final BootstrapAttachmentLocationResolver rootDir = new BootstrapAttachmentLocationResolver();

    private static final HierarchicalContentFileSystemHelper fileSystemHelper = new HierarchicalContentFileSystemHelper();

    public static File getDirectoryForSpace(final Optional<Long> spaceId)
    {
        // An empty id goes straight to root/nonspaced, and a present id goes through the helper's
        // hierarchy for that id.
        return spaceId.isPresent() ? createDirectoryHierarchy(getRootDirectory(), spaceId.get()) : new File(getRootDirectory(), NON_SPACED_DIRECTORY_NAME);
    }
    public static File getDirectory(File parentDir, long contentId)
    {
        return fileSystemHelper.getDirectory(parentDir, contentId);
    }
    private static File getRootDirectory()
    {
        return new File(rootDir.getFileLocation(), ATTACHMENT_SUBDIRECTORY_NAME);
    }

    private static File createDirectoryHierarchy(final File parentDir, final long contentId)
    {
        return fileSystemHelper.getDirectory(parentDir, contentId);
    }

}
