/*
 * Holds a stream's type, which defaults to UNKNOWN_STREAM, plus a private index and label.
 */
package sns.arcMediaPro.proInterface.buffer;

public class StreamInfo {

    private StreamType streamType = StreamType.UNKNOWN_STREAM;
    
    private int index = 0;
    private String label = null;
}
