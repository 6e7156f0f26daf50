import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Input stream over a file fetched from the document server through LXMP. Under the TCP logic
 * bytes are pulled into a buffer of at most 4096 bytes; under the old logic only readLine works,
 * reading lines through lxmp.getFile.
 */
public class getFilefromServer extends InputStream {

    private LxmpConnection lxmp;
    private String sError;
    private String fileName;
    private int iOfs;
    private int iPresent;
    private int iDone;
    private int iStatus;
    private byte[] fileBytes;
    protected int fileSize;
    private Vector fileLinesVector;
    protected boolean bOldLogic;
    private BufferedReader bRead;
    // bytes of a line that continues past the end of the buffer
    private ByteArrayOutputStream bPending = new ByteArrayOutputStream();

    // server versions already queried, one entry per outpost
    private static Vector vServers = new Vector();
    /**
     * Parallel to vServers: the version for vServers[i] is at vVersion[i], so both must always
     * grow together.
     */
    private static Vector vVersion = new Vector();
    private static final boolean bDISABLE = false;

public getFilefromServer(LxmpConnection lx) {
    lxmp = lx;
    sError = null;
    fileName = null;
    setOutpost();
}

    private void setOutpost() {

        iStatus = 0;
        bOldLogic = lxmp.isRemote();
        String sVersion = "not set";
        // query the server version once per outpost
        // (use the old logic only when connected remotely)
if (bOldLogic) {
OutPost out = lxmp.getOutPost();
int ix = vServers.indexOf(out);
boolean bDebg = false;
// The size check guards against a server entry whose version has not been stored yet.
if (ix >= 0 && ix < vVersion.size()) {
    // found it
    sVersion = (String)vVersion.elementAt(ix);
} else {
    // must query version information
    bDebg = true;   // trace new additions
    // The server is appended before its version so that ix matches the index the version gets.
    vServers.addElement(out);
    ix = vServers.size() - 1;
    sVersion = LxmpUtils.getVersionInfo(lxmp, 3);
    // A null reply is cached as an empty string so the version compare below cannot throw.
    if (sVersion == null) sVersion = "";
    vVersion.addElement(sVersion);
}

            // servers newer than this version support the TCP logic
            if (sVersion.compareTo("0129") > 0) {
                // use TCP logic
                bOldLogic = false;
            }

if (bDebg) {
LxmpUtils.DebgMesg("++ srv = "+lxmp.getHostName()
    +": version = "+sVersion+"; bOldLogic = "+bOldLogic);
}
}

}

/**
 * constructor that connects to the document server via LXMP
 * and retrieves a file for reading
 *
 * @param lx       LXMP connection
 * @param lxPath   Lx file path (can be a full path)
 * @param fullSize size limit (0 for none)
**/
public getFilefromServer(LxmpConnection lx, String lxPath, int fullSize) {

LxmpUtils.DebgMesg("++ getFilefromServer: "+lxPath+"; limit = "+fullSize);
lxmp = lx;
fileBytes = null;
// -1 until the server reports a size. Since iDone starts at 0, read() reports EOF at once on any
// early return.
fileSize = -1;
sError = null;

    if (lxmp == null) {
        reportError("LXMP connection == null");
        return;
    }
    if (lxmp.isClosed()) {
        reportError("LXMP connection closed");
        return;
    }
fileName = lxPath;
if (fileName == null) {
    reportError("file name == null");
    return;
}

LxPortal.writeLog(this, "getFilefromServer "+fileName,
    2);

    // This also resets iStatus to 0, so under the old logic the file is opened lazily by the first
    // readLine.
    setOutpost();
    if (bOldLogic) {
        // don't use special TCP logic
        return;
    }

    String lim = null;
    // A limit of 0 sends no limit argument at all.
    if (fullSize != 0) {
        lim = ""+fullSize;
    }

    try {
        if (!lxmp.sendCommand("LOC.READFILE", lxPath, lim, false)) {
            reportError("sendHeader for READFILE failed");
            return;
        }
    } catch (IOException e) {
        reportError(LxmpUtils.getExceptionText(e));
        return;
    }
    // Below 0 means the connection is gone, 0 means the server sent an error text, and above 0
    // means OK.
    int iStat = lxmp.getSpecialResponse(lxPath);
    if (iStat < 0) {
        // no connection any more
        reportError("bad response from server");
        return;
    }
    if (iStat == 0) {
        // report the error
        String sError = lxmp.getErrorText();
        // see if response indicates actual file size
        if (lim != null) {
            // Parses the number after "file size" (9 characters), e.g. "... file size 52000" gives
            // 52000. The match must not start at index 0.
            int ix = sError.indexOf("file size");
            if (ix > 0) {
                iStat = 0;
                try {
                    iStat = new Integer(sError.substring(ix+9).trim()).intValue();
                } catch (Exception e) {}
                // The file reaches the limit, so only its size is kept. With iDone equal to
                // fileSize, reads report EOF at once.
                if (iStat >= fullSize) {
                    fileSize = iStat;
                    iDone = iStat; // - suppresses warn msg in 'close'
                    return;
                }

            }
        }

        reportError(lxmp.getErrorText());
        return;
    }
    // determine size (all other processing is done when reading)
    int iFileSize = lxmp.iFileSize;
    // No usable size leaves fileSize at -1, so every read reports EOF.
    if (iFileSize <= 0) {
        // may want to throw an exception here
        return;
    }
    fileSize = iFileSize;
    iPresent = 0;
    iDone = 0;
    iOfs = 0;

}

/**
 * constructor that connects to the document server via LXMP
 * and retrieves a file for reading
 *
 * @param lx       LXMP connection
 * @param fullName Lx file path (can be a full path)
**/
public getFilefromServer(LxmpConnection lx, String fullName) {
    this(lx, fullName, 0);
}

    /**
     * read more file data, keeping the bytes not yet consumed
     * at the start of the buffer
     * @param orig non-zero to skip a leading line feed
    **/
    private void readMoreData(int orig) {
        // check that we haven't already read everything
        int nLead = iPresent - iOfs;
        if (nLead < 0) {
            LxmpUtils.ConsMesg("readMoreData [internal error]: "
                    + "iOfs = "+iOfs+"; iPresent = "+iPresent);
            nLead = 0;
        }
        // This counts bytes still to consume plus carried-over bytes. E.g. fileSize 10000, iDone
        // 8192, nothing carried gives 1808, so the new buffer is 1808 bytes.
        int nRem = (fileSize - iDone) + nLead;
        if (nRem <= 0) {
            // nothing more left
            closeFileFromServer();
            return;
        }
        int nLen = 4096;
        if (nLen > nRem) {
            // don't do more than the file contains
            nLen = nRem;
        }

        byte[] oldBytes = fileBytes;
        // A fresh buffer per refill; unconsumed bytes are copied to its start and iOfs restarts at
        // 0.
        fileBytes = new byte[nLen];
        int ix = 0;
        while (ix < nLead) {
            fileBytes[ix++] = oldBytes[iOfs++];
        }
        iOfs = 0;
        iPresent = nLead;

        nLead = nLen - iPresent;
        if (nLead > 0) {
            try {
                // A short read is kept. iPresent counts only what arrived, and the next refill
                // asks for the rest.
                int iRet = lxmp.readIntoBuffer(fileBytes, iPresent, nLead);
                if (iRet > 0) iPresent += iRet;
                else if (iRet < 0) {
                    reportError("expected "+nLead+" bytes, EOF reported");
                } else {
                    reportError("expected "+nLead+" bytes, received "+iRet);
                }
            } catch (IOException e) {
                reportError(LxmpUtils.getExceptionText(e));
            }
        }
        // Skips a line feed that completes a carriage return left at the end of the previous
        // buffer. It is counted as consumed. The iPresent check also covers a buffer nulled by
        // reportError.
        if (orig != 0 && iPresent > 0 && fileBytes[0] == 10) {
            iDone++;
            iOfs++;
         }
}

    private String readLineViaLxmp() {
        String sRet = null;

        // iStatus: 0 not opened yet, 1 open, -1 finished or failed. It is never reopened after -1.
        if (iStatus == 0) {
                iStatus = -1;
                try {
                    // The file name is requested with a leading "/".
                    bRead = lxmp.getFile("/"+fileName);
                    if (bRead != null) iStatus = 1;
                } catch (IOException e) {
                    sError = e.getMessage();
                    bRead = null;
                }
        }

        if (iStatus <= 0) return sRet;
        try {
            sRet = bRead.readLine();
            // At end of file the reader is closed and the state becomes -1, so later calls return
            // null.
            if (sRet == null) {
                lxmp.closeFile(bRead);
                bRead = null;
                iStatus = -1;
            }
        } catch (IOException e) {
                sError = e.getMessage();
                try { lxmp.closeFile(bRead); } catch (Exception e2) {}
                bRead = null;
                iStatus = -1;
         }

        return sRet;
    }

    public int read() {

        // Also reports EOF after a close or an error, since both leave fileSize at 0 or -1.
        if (iDone >= fileSize) {
            closeFileFromServer();
            return(-1);
        }

        if (iOfs >= iPresent) readMoreData(0);
        // fileBytes is null after an error inside readMoreData.
        if (fileBytes == null) return(-1);

        iDone++;
        return(fileBytes[iOfs++] & 0xFF);
    }

    public int read(byte[] b, int off, int len) {

        if (iDone >= fileSize) {
            closeFileFromServer();
            return(-1);
        }

        if (iOfs >= iPresent) readMoreData(0);
        if (fileBytes == null) return(-1);

        // Copies what is buffered up to len, then recurses for the rest, one refill per level. A
        // -1 from the recursion is not added.
        int ix, iRet = iPresent - iOfs;
        if (iRet > len) iRet = len;

        ix = iRet;
        while (--ix >= 0) {
            b[off++] = fileBytes[iOfs++];
        }
        iDone += iRet;

        ix = len - iRet;
        if (ix > 0) {
            ix = read(b, off, ix);
            if (ix > 0) iRet += ix;
        }

        // do an extra EOF check
        if (iDone >= fileSize) closeFileFromServer();
        return(iRet);
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Drains the rest of the file from the server in 8192-byte chunks.
     */
    public void flush() {
        // read up to EOF
        if (iDone < fileSize) {
            byte[] b = new byte[8192];
            int iRet;
            try {
                do {
                    iRet = read(b);
                    if (iRet > 0) LxmpUtils.DebgMesg("++ getFilefromServer.flush: "+iRet+" bytes");
                } while (iRet > 0);
            } catch (IOException e) {}
        }
    }

    public void close() {
        closeFileFromServer();
    }

public String readLine() {

    // The old logic reads whole lines from the server and never touches the byte buffer.
    if (bOldLogic) return readLineViaLxmp();
    String sRet = null;
    if (iDone >= fileSize) {
        if (bPending.size() > 0) sRet = takeLine(0);
        closeFileFromServer();
        return(sRet);
    }
    if (iOfs >= iPresent) readMoreData(0);
    if (fileBytes == null) return(bPending.size() > 0 ? takeLine(0) : sRet);

    int ix = iOfs;
    while (ix < iPresent) {

        if (fileBytes[ix] != 10
        && fileBytes[ix] != 13) {
            ix++; continue;
        }
        int iLen = ix - iOfs;
        if (iLen <= 0) {
            if (iLen == 0) {
                sRet = takeLine(0);
                iDone++;
            }
        } else {

            sRet = takeLine(iLen);

            // The +1 counts the CR or LF terminator as consumed.
            iDone += iLen + 1;
        }
        iOfs = ix+1;

        // CR, LF and CR LF each end one line; a LF right after a CR is swallowed with it.
        if (fileBytes[ix] == 13) {
            // check for an optional following line feed
            if (iOfs >= iPresent) {
                // if already at the end, need to force a read to
                // handle line endings spanning the buffer boundary

                readMoreData(1);
            } else {
                if (fileBytes[iOfs] == 10) {
                    iDone++;
                    iOfs++;
                }
            }
        }
        return(sRet);
    }


    // check if any more
    int iLen = iPresent - iOfs;
    // No terminator in the buffer: this takes the rest and recurses to append the continuation. A
    // last line without a terminator is returned as it is.
    if (iLen > 0) {
        // set what we have
        bPending.write(fileBytes, iOfs, iLen);
        iDone += iLen;
        iOfs = iPresent;
        // try to get more
        String sAdd = readLine();
        if (sAdd != null) sRet = sAdd;
    }

    return(sRet);
}

private String takeLine(int iLen) {
    if (iLen > 0) bPending.write(fileBytes, iOfs, iLen);
    String s = bPending.toString();
    bPending.reset();
    return s;
}

/**
 * Set and report an error
**/
private void reportError(String s) {
    closeFileFromServer(); // release the resources ...
    // Must follow the close, because closeFileFromServer clears sError.
    sError = s;
    LxmpUtils.ConsMesg(sError); // ... and report
    Thread.dumpStack();
}

public String getError() {
    return(sError);
}

    public void closeFileFromServer() {
        if (fileBytes != null) {
            // A close with bytes still unread is logged but not prevented.
            if (iPresent != iOfs || fileSize != iDone) {
                LxmpUtils.ConsMesg("closeFileFromServer [internal error]: "
                        + "iOfs  = "+iOfs+"; iPresent = "+iPresent);
                LxmpUtils.ConsMesg("closeFileFromServer [internal error]: "
                        + "iDone = "+iDone+"; fileSize = "+fileSize);
            }
            fileBytes = null;
        }
        iOfs = 0;
        iPresent = 0;
        iDone = 0;
        // After a close every read reports EOF. With lxmp null, this object cannot start another
        // transfer.
        fileSize = 0;
        if (bRead != null) {
            try { lxmp.closeFile(bRead); } catch (Exception e) {}
            bRead = null;
            iStatus = -1;
        }
        lxmp = null;
        sError = null;
    }


/**
 * Read all readable data from file into a string vector
**/

public Vector readFileIntoVector() throws JHLException {
    // Under the TCP logic fileSize is 0 after any close, including one made by reportError, whose
    // text is thrown.
    if (!bOldLogic && fileSize == 0) {
        throw new JHLException(sError);
}
    String s = null;
    Vector vect = new Vector();
    do {
        s = readLine();
        if (s != null) vect.addElement(s);
    } while (s != null);

    return vect;
}
/**
 * read file data from LXMP; the following codes may be returned:
 *
 *    <DL>
 *    <DT>0    <DD>  OK
 *    <DT>1    <DD>  NullPointerException
 *    <DT>2    <DD>  not used
 *    <DT>3    <DD>  other exception
 *    <DT>4    <DD>  'received file contains <html>'
 *    <DT>5    <DD>  'received file contains "Zero Bytes"'
 *    <DT>6    <DD>  no data read
 *    </DL>
 *
**/
public int getFileData() {
    // A new vector on each call, so earlier results are dropped.
    fileLinesVector = new Vector(10);
    int iCode = 0;

        try {
            String line = readLine();
            if (line == null) {
                iCode = 6;
            } else {
                // Only the first line is checked for these markers.
                if (line.indexOf("<html>") >= 0) {
                    iCode = 4;
                } else if (line.indexOf("Zero Bytes") >= 0) {
                    iCode = 5;
                } else {
                    fileLinesVector.addElement(line);
                }

                while ((line = readLine()) != null) {
                    fileLinesVector.addElement(line);
                }
            }
        } catch (NullPointerException ne) {
            iCode = 1;
        } catch (Exception e) {
            iCode = 3;
        }

        // Codes 4 and 5 return no lines at all.
        if (iCode >= 4) {
            // chuck any data we already may have ...
            if (fileLinesVector.size() > 0) fileLinesVector.removeAllElements();
        }
        return(iCode);
}

/**
 * @return lines read by getFileData
**/
public Vector getfileLines() {
        return(fileLinesVector);
}
}
