/*
 * Writes formatted log records to a set of numbered files and rotates them once a byte limit is
 * reached. Each constructor sets defaults, lets configure() override them from LogManager
 * properties, applies its own arguments, and only then calls openFiles(). openFiles() claims a
 * slot with a lock file and opens the newest generation. publish writes into a CountOutputStream,
 * whose running byte count drives rotateFiles(), and close removes the lock file so the slot can
 * be reused.
 */
package jp.co.lorlalin.security.toolkit.util.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileHandler extends StreamHandler{
    /**
     * Base file name. getFile inserts the generation and slot numbers before its last dot.
     */
    private String fPattern;
    /**
     * Size in bytes at which the live file is rotated; 0 disables rotation.
     */
    private int fLimit;
    /**
     * Number of generations kept, at least 1. Generation 0 is always the file being written.
     */
    private int fCount;
    /**
     * When true, an existing generation-0 file below the limit is continued instead of being
     * rotated away.
     */
    private boolean fAppend;
    /**
     * Null when no lock slot could be claimed or after close, in which case publish returns
     * without writing.
     */
    private CountOutputStream fOutputStream;
    /**
     * Index equals generation: 0 is the live file and fCount-1 the oldest, which is deleted on the
     * next rotation.
     */
    private File[] fOutputFiles;
    private File fLockFile;
    /**
     * Number of lock slots openFiles tries, so at most this many handlers can hold distinct files
     * for the same pattern at once.
     */
    private int fUnique;
    
    public FileHandler() throws IOException,
            FileNotFoundException,
            SecurityException{
        super();
        
        this.setLevel(Level.ALL);
        this.setFormatter(new CertPathFormatter());
        fLimit  = 0;
        fCount  = 1;
        fPattern = "certpath.log";
        fAppend  = false;
        fUnique = 10;
        // configure() runs after the defaults so properties override them, and before openFiles()
        // so file names use the configured pattern, count and slot limit.
        configure();
        openFiles();
    }

    public FileHandler(String pattern) throws IOException,
            FileNotFoundException,
            SecurityException{
        super();
        
        this.setLevel(Level.ALL);
        this.setFormatter(new CertPathFormatter());
        fLimit  = 0;
        fCount  = 1;
        fPattern = "certpath.log";
        fAppend  = false;
        fUnique = 10;
        configure();
        // Arguments are applied after configure(), so they take precedence over the matching
        // properties.
        if(pattern == null){
            throw new NullPointerException("pattern must be except NULL");
        }
        fPattern = pattern;
        openFiles();
    }

    public FileHandler(String pattern, boolean append) throws IOException, FileNotFoundException, SecurityException{
        super();
        
        this.setLevel(Level.ALL);
        this.setFormatter(new CertPathFormatter());
        fLimit  = 0;
        fCount  = 1;
        fPattern = "certpath.log";
        fAppend  = false;
        fUnique = 10;
        configure();
        if(pattern == null){
            throw new NullPointerException("pattern must be except NULL");
        }
        fPattern = pattern;
        fAppend = append;
        openFiles();
    }

    public FileHandler(String pattern, int limit, int count) throws IOException, FileNotFoundException, SecurityException{
        super();
        
        this.setLevel(Level.ALL);
        this.setFormatter(new CertPathFormatter());
        fLimit  = 0;
        fCount  = 1;
        fPattern = "certpath.log";
        fAppend  = false;
        fUnique = 10;
        configure();
        if(pattern == null){
            throw new NullPointerException("pattern must be except NULL");
        }
        // Same ranges configure() enforces (limit 0 or more, count 1 or more), but here a bad
        // value throws instead of being ignored.
        if(limit < 0){
            throw new IllegalArgumentException("limit must be greater than or equals to 0"); 
        }
        if(count < 1){
            throw new IllegalArgumentException("count must be greater than or equals to 1");
        }
        fPattern = pattern;
        fLimit  = limit;
        fCount  = count;
        openFiles();
    }

    public FileHandler(String pattern, int limit, int count, boolean append) throws IOException, FileNotFoundException, SecurityException{
        super();
        
        this.setLevel(Level.ALL);
        this.setFormatter(new CertPathFormatter());
        fLimit  = 0;
        fCount  = 1;
        fPattern = "certpath.log";
        fAppend  = false;
        fUnique = 10;
        configure();
        if(pattern == null){
            throw new NullPointerException("pattern must be except NULL");
        }
        if(limit < 0){
            throw new IllegalArgumentException("limit must be greater than or equals to 0");
        }
        if(count < 1){
            throw new IllegalArgumentException("count must be greater than or equals to 1");
        }
        fPattern = pattern;
        fLimit  = limit;
        fCount  = count;
        fAppend  = append;
        openFiles();
    }

    public synchronized void publish(LogRecord record){
        if(fOutputStream==null) {
            return;
        }
        if(!isLoggable(record)) {
            return;
        }
        super.publish(record);
        // The counter includes bytes already in an appended file plus everything written since the
        // last rotation.
        int outputBytes = fOutputStream.getCounter();
        // Rotation happens after the record is written, so a file can exceed the limit by up to
        // one record. With limit 1000, a record taking the count from 950 to 1030 is kept whole
        // and the next record goes to a fresh file. An IOException from rotation is discarded.
        if(fLimit>0 && fLimit<=outputBytes){  
          try{
              rotateFiles();
          }catch(IOException ie){
          }
        }
    }
    
    public synchronized void close() throws SecurityException{
        super.close();
        // The lock file is deleted before the stream is closed, so the slot is freed even if that
        // close fails.
        if(fLockFile!=null){
            fLockFile.delete();
        }
        try{
            if(fOutputStream!=null){
                fOutputStream.close();
                // Nulling the stream makes later publish calls return at once.
                fOutputStream = null;
            }
            fLockFile = null;
        }catch(Exception ex){
        }
    }
    
    /**
     * Wraps a file stream and counts every byte passed to it. Each write variant forwards to the
     * wrapped stream and adds its exact length, so the count matches the bytes handed to the file.
     */
    private class CountOutputStream extends FilterOutputStream{
        private java.io.OutputStream out;
        private int fOutputCount;

        public CountOutputStream(OutputStream out){
            super(out);
            this.out = out;
            fOutputCount=0;
        }
        /**
         * Starts from an existing count, used when appending so the file's current size counts
         * toward the limit.
         */
        public CountOutputStream(OutputStream out, int count){
            super(out);
            this.out = out;
            fOutputCount=count;
        }
        public void write(int b) throws IOException{
            out.write(b);
            fOutputCount++;
        }
        public void write(byte[] b) throws IOException{
            out.write(b);
            fOutputCount += b.length;
        }
        public void write(byte[] b, int off, int len) throws IOException{
            out.write(b, off, len);
            fOutputCount += len;
        }
        public void flush() throws IOException{
            out.flush();
        }
        public void close() throws IOException{
            out.close();
        }
        public int getCounter(){
            return fOutputCount;
        }
        public void resetCounter(){
            fOutputCount = 0;
        }
    }
    
    /**
     * Reads settings from the LogManager, using this class's fully qualified name as the key
     * prefix. Each setting sits in its own try block, so a missing, malformed or failing value
     * leaves only that setting at its prior value.
     */
    private void configure(){
        String className = "jp.co.lorlalin.security.toolkit.util.logging.FileHandler";
        final LogManager manager = LogManager.getLogManager();
        
        try{
            Level level = null;
            level = manager.getLevelProperty(className);
            if(level!=null){
                this.setLevel(level);
            }
        }catch(Exception ex){
        }
        try{
            Filter filter = null;
            String filterName = manager.getProperty(className+".filter");
            if(filterName!=null){
                // The named class needs a public no-argument constructor. Any loading,
                // instantiation or cast failure is swallowed, and no filter is set.
                filter =  (Filter)Class.forName(filterName).newInstance();
                if(filter!=null){
                    this.setFilter(filter);
                }
            }
        }catch(Exception ex){
        }
        try{
            Formatter formatter = null;
            String formatterName = manager.getProperty(className+".formatter");
            if(formatterName!=null){
                formatter =  (Formatter)Class.forName(formatterName).newInstance();
                if(formatter!=null){
                    this.setFormatter(formatter);
                }
            }
        }catch(Exception ex){
        }
        try{
            String encoding = null;
            encoding = manager.getProperty(className+".encoding");
            if(encoding!=null){
                this.setEncoding(encoding);
            }
        }catch(Exception ex){
        }
        try{
            int limit = 0;
            String limitString = null;
            limitString =manager.getProperty(className+".limit");
            if(limitString!=null){
                limit = Integer.parseInt(limitString);
                // A negative limit is ignored rather than rejected, as is a count under 1 further
                // down.
                if(limit>=0){
                    fLimit=limit;
                }
            }
        }catch(Exception ex){
        }

        try{
            int count = 0;
            String countString = null;
            countString =manager.getProperty(className+".count");
            if(countString!=null){
                count = Integer.parseInt(countString);
                if(count>=1){
                    fCount=count;
                }
            }
        }catch(Exception ex){
        }
        
        try{
            String pattern = null;
            pattern =manager.getProperty(className+".pattern");
            // An empty pattern keeps the current one.
            if(pattern!=null&&!pattern.equalsIgnoreCase("")){
                fPattern=pattern;
            }
        }catch(Exception ex){
        }
        try{
            String appendString = null;
            appendString =manager.getProperty(className+".append");
            if(appendString!=null){
                // Any value other than true, ignoring case, turns appending off.
                if(appendString.equalsIgnoreCase("true")){
                    fAppend = true;
                }else{
                    fAppend = false;
                }
            }
        }catch(Exception ex){
        }

        try{
            int unique = 0;
            String uniqueString = null;
            uniqueString =manager.getProperty(className+".maxprocess");
            if(uniqueString!=null){
                unique = Integer.parseInt(uniqueString);
                // The slot count comes from the maxprocess key and must be positive to take
                // effect.
                if(unique>0){
                    fUnique = unique;
                }
            }
        }catch(Exception ex){
        }

    }
    
    /**
     * Tries slots 0 to fUnique-1, using the generation-0 file name plus .lck as a lock.
     * createNewFile succeeds only if the file did not exist, so the first free slot is claimed.
     * For pattern certpath.log, slot 0 locks certpath.0.0.log.lck and writes certpath.0.0.log,
     * certpath.1.0.log and so on.
     */
    private void openFiles() throws IOException,
            FileNotFoundException {
        FileOutputStream fos;
        boolean lock = false;
        String lockfilename;
        int uniq;
        for(uniq=0;uniq<fUnique;uniq++){
            lockfilename = getFile(fPattern,0,uniq).getPath() + ".lck";
            fLockFile = null;
            fLockFile = new File(lockfilename);
            try{
                lock = fLockFile.createNewFile();
            }catch(IOException ie){
                lock = false;
            }
            if(lock){
                // The lock is also removed on normal JVM exit, in case close is never called.
                fLockFile.deleteOnExit();
                fOutputFiles = null;
                break;
            }
        }
        // With every slot taken, the handler keeps no stream and drops all records without
        // throwing.
        if(! lock){
            fLockFile = null;
            fOutputStream = null;
            return;
        }
        // uniq still holds the slot whose lock was won, because the loop broke there.
        fOutputFiles = new File[fCount];
        for(int i=0; i<fCount; i++) {
            fOutputFiles[i] = getFile(fPattern, i, uniq);
        }
        // Opening and closing generation 0 once creates it, truncating it unless appending, and
        // raises FileNotFoundException early if it cannot be written.
        FileOutputStream ckfos = new FileOutputStream(fOutputFiles[0].getPath(), fAppend);
        ckfos.close();
        // In append mode a file under the limit is continued, with its size as the starting count.
        // Otherwise, and always when not appending, rotateFiles shifts old generations up and
        // starts an empty generation 0.
        if(fAppend){
            long filesize = fOutputFiles[0].length();
            if((fLimit == 0 || filesize<fLimit)) {
                fos = new FileOutputStream(fOutputFiles[0].getPath(), fAppend);
                fOutputStream = new CountOutputStream(fos, (int)filesize);
                this.setOutputStream(fOutputStream);
            }else{
                rotateFiles();
            }
        }else{
            rotateFiles();
        }
    }

    /**
     * The level is set to OFF while the old stream is closed and a new one installed, then
     * restored. Shifting runs from oldest to newest so no file is overwritten: with fCount 3,
     * generation 2 is deleted, 1 becomes 2, 0 becomes 1, and a new 0 is opened.
     */
    private synchronized void rotateFiles() throws IOException{
        Level oldLevel = this.getLevel();
        this.setLevel(Level.OFF);
        super.close();
        if(fOutputFiles[fCount-1].exists()) {
            fOutputFiles[fCount-1].delete();
        }
        for (int i=fCount-2; i >= 0; i--) {
            if(fOutputFiles[i].exists()) {
                fOutputFiles[i].renameTo(fOutputFiles[i+1]);
            }
        }
        // Opened without append, so the new generation 0 starts empty and its counter starts at 0.
        final FileOutputStream fos = new FileOutputStream(fOutputFiles[0]);
        fOutputStream = new CountOutputStream(fos);
        this.setOutputStream(fOutputStream);
        this.setLevel(oldLevel);
    }
    
    /**
     * Builds a name by inserting .generation.unique before the pattern's last dot, or appending it
     * when there is no dot. certpath.log with generation 1 and slot 0 gives certpath.1.0.log, and
     * trace with 2 and 3 gives trace.2.3.
     */
    private File getFile(final String pattern, final int generation, final int unique){
        String filename = null;
        File result = null;
        filename = null;
        String fnBegin = null;
        String fnEnd = null;
        String SP = ".";
        int len = 0;
        int indexBegin = 0;
        int indexEnd = 0;
        try {
            len = pattern.length();
            indexBegin = pattern.lastIndexOf(SP);
            if (indexBegin==-1) {
                fnBegin = pattern;
                filename = fnBegin + SP + generation + SP + unique;
            } else {
                indexEnd = len - indexBegin;
                fnBegin = pattern.substring(0, indexBegin);
                fnEnd = pattern.substring(indexBegin, len);
                filename = fnBegin + SP + generation + SP + unique + fnEnd;
            }
        }catch(Exception ex){
        }
        result =  new File(filename);
        return result;
    }

}
