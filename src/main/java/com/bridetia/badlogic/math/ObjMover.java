package com.bridetia.badlogic.math;

import java.util.ArrayList;
import java.util.List;

/**
* Class dedicated to moving <b>obj</b>s to dest at a constant speed!
* <br/><br/>
* Each update() moves the <b>obj</b>s. When an <b>obj</b> has reached its <b>dest</b> it is removed from the lists.
* <br/><br/>
* update() returns whether any <b>obj</b>s are still moving.
* <br/><br/>
* usage: add Vector2 <b>obj</b>s, set their <b>dest</b>s and optionally a speed (defaults 175).
*/
public class ObjMover {
	public ObjMover() {}
	
	float defVel = 175;
	
	List<Vector2> start = new ArrayList<Vector2>();
	List<Vector2> buffer = new ArrayList<Vector2>();
	List<Vector2> objects = new ArrayList<Vector2>();
	List<Vector2> destination = new ArrayList<Vector2>();
	List<Vector2> speed = new ArrayList<Vector2>();
	
	//Translates all the objects to their appropriate points, using the speeds & elapsed time
	public boolean update(float elapsed) {
		for (int i = objects.size()-1; i >= 0; i--) {
			buffer.get(i).add(speed.get(i).x*elapsed, speed.get(i).y*elapsed);
			if (start.get(i).dist(buffer.get(i)) > start.get(i).dist(destination.get(i)))
				objects.get(i).set(destination.get(i));
			else objects.get(i).set(buffer.get(i));
				
			if (objects.get(i).equals(destination.get(i))) {
				objects.get(i).set(destination.get(i));
				start.remove(i);
				buffer.remove(i);
				objects.remove(i);
				destination.remove(i);
				speed.remove(i);
			}
		}
		return (objects.size() > 0)? true : false;
	}
	
	//Adds a Vector2 obj to move to 'dest' at 'speed' velocity
	public void add(Vector2 obj, float destX, float destY, float speed) {
		objects.add(obj);
		start.add(new Vector2(obj.x, obj.y));
		buffer.add(new Vector2(obj.x, obj.y));
		destination.add(new Vector2(destX, destY));
		float dx = destX - obj.x;
		float dy = destY - obj.y;
		float dist = (float)Math.sqrt(dy*dy + dx*dx);
		float x = dx/dist;
		float y = dy/dist;
		if (dist == 0) {
			x=0; y=0;
		}
		Vector2 vector = new Vector2(x, y);
		this.speed.add(vector.mul(speed));
	}
	
	//Same as above, but with a default speed of 175
	public void add(Vector2 obj, float destX, float destY) {
		this.add(obj, destX, destY, defVel);
	}
	
	public void add(Vector2 obj, Vector2 destination) {
		this.add(obj, destination.x, destination.y, defVel);
	}
	
	public void add(Vector2 obj, Vector2 destination, float speed) {
		this.add(obj, destination.x, destination.y, speed);
	}
	
	public List<Vector2> getObjects() {
		return objects;
	}
	
	//Clears all Vector2 things in the buffers, objects, speed, start, destination
	public void clear() {
		objects.clear();
		start.clear();
		buffer.clear();
		destination.clear();
		speed.clear();
	}
}
