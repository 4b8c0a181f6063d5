/*
 * Pairs a name with a video code in two public fields.
 */
package zalvara.progressus.si;

public class Video {
	
	public String name, videoCode;
	
	public Video(String name, String videoCode) {
		
		this.name = name;
		this.videoCode = videoCode;
		
	}

}
