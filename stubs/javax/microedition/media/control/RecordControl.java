/*
 * Stand-in for the phone's JSR-135 (MMAPI) interface
 * javax.microedition.media.control.RecordControl, which MicroEmulator 2.0.4
 * does not ship. Only the members BaseCanvas.recordAudio calls.
 */
package javax.microedition.media.control;

import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * The MMAPI interface also declares stopRecord, reset, setRecordLocation and setRecordSizeLimit,
 * which are absent here.
 */
public interface RecordControl extends Control {
	String getContentType();

	void setRecordStream(OutputStream stream);

	void startRecord();

	void commit() throws java.io.IOException;
}
