/*
 * Walks a tree of resource paths supplied by a subclass and hands each accepted file to visitFile.
 * walkDir asks getResourcePaths for one directory's entries and splits them into sorted file and
 * directory buckets by a trailing slash. It visits the files first and then, when recursive is
 * set, walks each subdirectory depth-first. A comparator set before walking orders each bucket;
 * without one, natural String order is used. By default a file is accepted only when its path
 * matches an .xml pattern.
 */
package com.ibm.isf.core.servlets;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public abstract class ISFAbstractResourceVisitor {
    private static final Logger log = SCUILoggerHelper.getLogger(ISFAbstractResourceVisitor.class.getName());

    private static final int DIRS_BUCKET = 1;
    private static final int FILES_BUCKET = 0;

    private boolean recursive = true;

    /**
     * matches() needs the whole path to fit, so "/a/b.xml" is accepted but "/a/b.old.xml" is not,
     * because no dot may come before the final .xml.
     */
    private Pattern pattern = Pattern.compile("[^\\.]*\\.xml");
    protected Comparator comparator;

    public abstract Collection getResourcePaths(String dirPath);

    protected boolean isDir(String path) {
        return path.endsWith("/");
    }

    protected abstract void visitFile(String path);

    private void processDirs(Collection dirs) {
        Iterator iter = dirs.iterator();
        while (iter.hasNext()) {
            String dir = (String) iter.next();
            walkDir(dir);
        }
    }

    protected void processFiles(Collection files) {
        String file = null;
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            file = (String) iter.next();
            if (!this.acceptFile(file)) {
                if (log.isDebugEnabled()) {
                    log.warn("# skip mashupxml file=" + file);
                }
            } else {
                this.visitFile(file);
            }
        }
    }

    private Collection[] getFilesDirs(Collection resourcePaths) {
        Collection[] buckets = this.createBuckets();
        Iterator iter = resourcePaths.iterator();
        while (iter.hasNext()) {
            String path = (String) iter.next();
            if (this.isDir(path)) {
                if (log.isDebugEnabled()) {
                    log.debug("#dir path=" + path);
                }
                buckets[DIRS_BUCKET].add(path);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("#file path=" + path);
                }
                buckets[FILES_BUCKET].add(path);
            }
        }

        return buckets;
    }

    public void walkDir(String dirPath) {
        if (log.isDebugEnabled()) {
            log.debug("> dirPath=" + dirPath);
        }

        Collection resourcePaths = this.getResourcePaths(dirPath);
        // A null listing ends this branch without visiting anything.
        if (resourcePaths == null) {
            return;
        }

        Collection[] buckets = this.getFilesDirs(resourcePaths);
        // A directory's files are visited before any of its subdirectories is entered.
        processFiles(buckets[FILES_BUCKET]);

        if (isRecursive()) {
            processDirs(buckets[DIRS_BUCKET]);
        }
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    protected boolean acceptFile(String path) {
        if (pattern == null) {
            return true;
        } else {
            return pattern.matcher(path).matches();
        }
    }

  

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Both buckets are TreeSets, so duplicate paths collapse and iteration follows the comparator,
     * or natural order when none is set; any comparator given must accept Strings.
     */
    protected Collection[] createBuckets() {
        Collection[] buckets = new Collection[2];

        for (int i = 0; i < buckets.length; ++i) {
            if (comparator != null) {
                buckets[i] = new TreeSet(comparator);
            } else {
                buckets[i] = new TreeSet();
            }
        }

        return buckets;
    }
}
