/*
 * Contract for a message channel that sends text, connects with connection settings, exposes a
 * byte buffer and runs as a thread.
 */
package game;

/*
消息发送接口，继承了java的
Runnable接口
*/
public interface MessageSender extends Runnable {
	
	public abstract boolean send(String message);

    public abstract boolean connect(String ip, String port, int timeout, 
        int keepalive, String servername, boolean v24compat);
	
	public abstract byte[] getBuffer();
    
}
