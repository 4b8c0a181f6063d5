/*
 * Holds a reward's ID, name and description; toString returns the name for list display.
 */
package zalvara.progressus.si;

public class MyReward {

    public String name;
    public String desc;
    public int rewardID;

    public MyReward(int rewardID, String name, String desc) {
    	this.name=name;
    	this.desc=desc;
    	this.rewardID=rewardID;
    }
    
    
    @Override
    public String toString() {
           return name;
    }

}
