/*
 * Shows a scrolling list of friends held as JSON objects, sorted by name, with 27 letter divider
 * rows (A to Z, then '#') inserted, and a profile picture beside each friend row that is fetched
 * by a background downloader. initialize sorts the list, inserts the dividers, computes each
 * divider's Y offset and builds the picture URL list. Each update turns downloaded bitmaps into
 * textures and recomputes the visible index range start..end and its top edge startY. present and
 * dispatch both walk that same range, moving down by divHeight for a divider and tileHeight for a
 * friend. Searching swaps in a results list headed by one divider, while pictures stay indexed by
 * position in friends.
 */
package com.bridetia.phaseout.online.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.BMPTexture;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.PictureDownloader;
import com.bridetia.phaseout.online.screens.FacebookSelectScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendScroller extends ScrollBox {

	PictureDownloader dl;

	List<JSONObject> friends;
	List<JSONObject> results;

	List<String> urls;
	HashMap<String,Bitmap> queue;

	/**
	 * letters holds, for each of the 27 dividers, its index in friends after insertion; breaks
	 * holds that divider's top Y.
	 */
	int[] letters;
	float[] breaks;
	public boolean initialized, empty;
	boolean twitter;
	final String divTag = "divider";
	public boolean onSearch;
	public String search;

	/**
	 * picCount counts live textures in pics; addBitmap evicts textures once it exceeds limit.
	 */
	int picCount, limit = 75;
	/**
	 * start and end are an inclusive index range into the current source list; end = -1 makes
	 * every row loop empty.
	 */
	int start, end = -1;

	float stateTime;

	Texture[] pics;
	TextureRegion fullSq = new TextureRegion(Assets.buttonAtlas,0,0,512,512);

	FacebookSelectScreen parent;

	public float[] divColor = {0.6f,0.6f,0.6f,1};
	public float[] tileColor = {0.89f,0.89f,0.89f,1};
	public float tileHeight = 12, divHeight = 5;

	float startY;
	Rectangle bounds;

	public FriendScroller(Game game,float verStart, float horStart, boolean horScroll, boolean verScroll, float originX, float originY,
					  float width, float height,FacebookSelectScreen parent) {
		super(game, verStart, horStart, horScroll, verScroll, originX, originY, width, height);
		this.parent = parent;
		letters = new int[27];
		breaks = new float[27];
		results = new ArrayList<JSONObject>();
		// One rectangle is reused for every row; only its center Y is moved before each hit test
		// or draw.
		bounds = new Rectangle(width/2,-height/2,width,tileHeight);
		urls = new ArrayList<String>();
		dl = new PictureDownloader(this);
		dl.start();
		setVerSize(height);
		queue = new HashMap<String,Bitmap>();
	}

	public void initialize(List<JSONObject> friends){
		initialize(friends,false);
	}

	public void initialize(List<JSONObject> friends,boolean twitter){
		this.friends = friends;
		this.twitter = twitter;

		Collections.sort(friends, new FriendSorter());

		empty = true;

		if(friends.size() > 0){
			empty = false;
			// Computed before addBreaks runs, so friends.size() counts only real friends here,
			// plus room for 27 dividers.
			setVerSize(friends.size()*tileHeight+27*divHeight);
			try {
				addBreaks();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setBreaks();
			pics = new Texture[friends.size()];
			setUrls();
		}

		initialized = true;
	}

	/**
	 * Dividers add a null entry, so their slots line up with friends. A friend with a picture
	 * object uses its nested url, one without gets a URL built from its id, and Twitter entries
	 * use their own url field.
	 */
	public void setUrls(){
		for(int i = 0; i < friends.size();i++){
			JSONObject friend = friends.get(i);

			String id = friend.optString("id");

			if(id.equals(divTag)){
				urls.add(null);
			}else if(!twitter){
				JSONObject picJson = friend.optJSONObject("picture");
				if(picJson != null){
					JSONObject dataJson = picJson.optJSONObject("data");

					if(dataJson != null){
						urls.add(dataJson.optString("url"));
					}
				}else{
					urls.add(String.format(game.getString(R.string.fb_pic_url),id));
				}
			} else {
				urls.add(friend.optString("url"));
			}
		}
	}

	/**
	 * where sits on the first entry of the current letter: a divider is inserted there and where
	 * skips past names starting with insert. insert advances once per divider, so a letter with no
	 * names gets an empty divider. Example with Ann and Bob: A goes in at 0, B at 2, and C onward
	 * are appended at the end.
	 */
	public void addBreaks() throws JSONException{
		int where = 0;
		char insert = 'A';
		for(int i = 0; i < letters.length;i++){
			JSONObject divider = new JSONObject();
			divider.put("id", divTag);

			if(i == letters.length-1)
				divider.put("name","#");
			else
				divider.put("name",""+insert);

			if(where >= friends.size())
				friends.add(divider);
			else
				friends.add(where, divider);

			letters[i] = where;

			// Fast forward to next letter
			while(where < friends.size()){
				where++;
				if(where == friends.size()){
					insert++;
					break;
				}
				if(friends.get(where).getString("name").toUpperCase().charAt(0) != insert){
					insert++;
					break;
				}
			}
		}
	}

	/**
	 * letters[i]-i is the number of friend tiles above divider i, and i is the number of dividers
	 * above it; Y falls downward from 0. Example with tile 12 and div 5: letters[1]=2 gives -12-5
	 * = -17.
	 */
	public void setBreaks(){
		for(int i = 0; i < letters.length;i++){
			breaks[i] = -(letters[i]-i)*tileHeight - i * divHeight;
		}
	}

	/**
	 * The frustum center is placed half a view height below divider i's top, so that divider sits
	 * at the top edge; checkBorders then keeps the view inside the list.
	 */
	public void goTo(int i){
		if(empty || onSearch) return;
		frustum.set(frustum.center.x,breaks[i]-frustum.height/2f);
		checkBorders();
	}

	@Override
	public void dispatch(InputEvents.TouchEvent event,Vector2 initialPoint,float dt) {
		// Only when focused and not scrolling does the touch hit-test each visible row, with its Y
		// shifted by frustum.lowerLeft.y into list coordinates.
		if(!moving && hasFocus && event.type == 1){
			List<JSONObject> source = onSearch ? results : friends;

			float localY = startY;
			for(int i = start;i < end+1;i++){
				bounds.set(bounds.center.x,localY-tileHeight/2f);

				JSONObject o = source.get(i);
				String id = o.optString("id");
				if(id.equals(divTag)){
					localY -= divHeight;
					continue;
				}
				if (OverlapTester.pointInRectangle(bounds, initialPoint.x, initialPoint.y + frustum.lowerLeft.y)) {
					Assets.playSound(Assets.click);
					if (twitter)
						parent.selectPlayer(id,o.optString("name"), o.optString("screen_name"));
					else
						parent.selectPlayer(id,o.optString("name"), null);
				}

				localY -= tileHeight;
			}
		}

		super.dispatch(event,initialPoint,dt);
	}

	@Override
	public void update(float dt){
		stateTime += dt;
		if(!queue.isEmpty()){
			// Keys are copied to an array first, so removing entries does not disturb the
			// iteration.
			String[] vals = queue.keySet().toArray(new String[queue.size()]);
			for(int i = 0; i < vals.length;i++){
				addBitmap(vals[i], queue.get(vals[i]));
				queue.remove(vals[i]);
			}
		}

		super.update(dt);

		if(empty)
			return;
		
		// Runs after super.update, so the range matches the scrolled frustum.
		setBoundaries();
	}

	public void setBoundaries(){
		if(onSearch){
			start = 0; end = -1;
			if(results.size() == 0) return;


			// In results, row 0 is a divider and row k ≥ 1 has its top at
			// -divHeight-(k-1)*tileHeight. Example with tile 12, div 5 and view top -20:
			// (-20-7)/-12 = 2.25, which truncates to 2, and row 2 spans -17 to -29.
			start = (int)(((frustum.lowerLeft.y+frustum.height) - (tileHeight-divHeight))/(-tileHeight));

			if(start == 0)
				startY = 0;
			else if(start == 1)
				startY = -divHeight;
			else
				startY = -divHeight - tileHeight * (start-1);

			end = (int)((frustum.lowerLeft.y - (tileHeight-divHeight))/(-tileHeight));

			if(end >= results.size())
				end = results.size()-1;

			return;
		}

		// breaks decrease, so this keeps the last divider whose top is at or above the view top.
		int topIndex = 0;
		for(int i = 0; i < breaks.length;i++){
			if(breaks[i] >= frustum.lowerLeft.y+frustum.height){
				start = letters[i];
				topIndex = i;
			} else {
				break;
			}
		}

		startY = breaks[topIndex];
		// If that divider lies wholly above the view, step down to the first tile whose bottom
		// reaches the view top, and set startY to that tile's top.
		if(breaks[topIndex]-divHeight > frustum.lowerLeft.y+frustum.height){
			for(int i = start+1;i < friends.size();i++){
				if(breaks[topIndex]-divHeight-(i-start)*tileHeight <= frustum.lowerLeft.y+frustum.height){
					startY = breaks[topIndex]-divHeight - (i-start-1)*tileHeight;
					start = i;
					break;
				}
			}
		}

		end = -1;
		int bottomIndex = breaks.length-1;
		// Scanning up from the last divider keeps the highest divider whose bottom is at or below
		// the view bottom.
		for(int i = breaks.length-1;i>=0;i--){
			if(breaks[i]-divHeight <= frustum.lowerLeft.y){
				end = letters[i];
				bottomIndex = i;
			} else {
				break;
			}
		}


		// If we havent found a divier beneath us its because we
		// are at the bottom of our list
		if(end == -1){
			end = friends.size()-1;
			for(int i = end;i >= 0;i--){
				// Row i's top measured from the list bottom at -verSize; the lowest row index that
				// reaches the view bottom is kept.
				if(-verSize+(end-i+1)*tileHeight >= frustum.lowerLeft.y){
					end = i;
					break;
				}
			}
			return;
		} 

		// If the divider starts below the view, step back up to the nearest tile above it whose
		// top reaches the view bottom; otherwise the divider itself is the last visible row.
		if(breaks[bottomIndex] < frustum.lowerLeft.y){
			for(int i = end-1;i >= 0;i--){
				if(breaks[bottomIndex]+(end-i)*tileHeight >= frustum.lowerLeft.y){
					end = i;
					break;
				}
			}
			return;
		}
		
		if(end >= friends.size())
			end = friends.size()-1;

	}

	/**
	 * Names are upper-cased before matching while val is not, so val must already be upper case to
	 * match any letter. The first result is a divider labelled with the query, which present draws
	 * as a header.
	 */
	public void search(String val){
		if(val.length() == 0)
			return;
		search = val;
		results.clear();

		JSONObject o = new JSONObject();
		try {
			o.put("id", divTag);
			o.put("name", val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		results.add(o);

		for(JSONObject f : friends){
			if(f.optString("id").equals(divTag))
				continue;

			if(f.optString("name").toUpperCase().contains(val))
				results.add(f);
			else if(twitter && f.optString("screen_name").toUpperCase().contains(val)){
				results.add(f);
			}
		}
		setVerSize((results.size()-1)*tileHeight+divHeight);
		toTop();
		onSearch = true;
	}

	public void clearSearch(){
		// friends now contains the 27 dividers, so subtracting 27 gives the same height initialize
		// set.
		setVerSize((friends.size()-27)*tileHeight+27*divHeight);
		toTop();
		onSearch = false;
		results.clear();
	}

	public void addBitmap(String url,Bitmap bmp){
		// indexOf returns the first match, and pics shares that index.
		int index =  urls.indexOf(url);
		pics[index] = new BMPTexture(game,bmp);
		picCount++;

		int i = 0;
		// With limit 75, limit/2-5 is 32. Example: start 100 frees textures from index 0 up to 67
		// until picCount is back to 75; the second pass frees from the bottom down to end+33.
		while (picCount > limit && i < start-(limit/2-5)) {
			if (i >= pics.length)
				break;

			if (pics[i] != null) {
				pics[i].dispose();
				pics[i] = null;
				picCount--;
			}
			i++;
		}

		i = pics.length-1;
		while (picCount > limit && i > end+(limit/2-5)) {
			if (i >= pics.length)
				break;

			if (pics[i] != null) {
				pics[i].dispose();
				pics[i] = null;
				picCount--;
			}
			i--;
		}
	}

	public void queueBitmap(Bitmap bmp, String url){
		// Null bitmaps are dropped; a later bitmap for the same url replaces one still pending.
		if(bmp != null)
			queue.put(url,bmp);
	}

	@Override
	public void present(){
		if(!initialized)
			return;
		super.present();
		SpriteBatcher b = parent.batcher;

		b.beginBatch(Assets.buttonAtlas);


		// Draw our tiles and font
		if(empty){
			if(twitter)
				Assets.font.drawText(b, "NO FRIENDS FOUND :(", 40,-6,2.5f,3);
			else
				Assets.font.wrapText(b, "NONE OF YOUR FRIENDS ARE PLAYING PHASE OUT :(", 40,-6,2.5f,50,3);
		}
		// Tiles and text go in one button-atlas batch; pictures follow in a separate batch each,
		// since every picture is its own texture.
		List<JSONObject> source = results;
		if(!onSearch) source = friends;
		if(onSearch){
			if(results.size() == 1)
				Assets.font.drawText(b, "NO RESTULTS FOUND", 40,-13,2.5f,3);
		}

		float localY = startY;
		for(int i = start;i < end+1;i++){
			JSONObject o = source.get(i);

			String id = o.optString("id");

			if(id.equals(divTag)){
				bounds.set(bounds.center.x,localY - divHeight/2f);
				b.drawSprite(40,bounds.center.y,90,divHeight*1.1f,Assets.bar,new float[]{divColor[0],divColor[1],divColor[2],divColor[3]});
				Assets.font.drawText(b,o.optString("name"),bounds.lowerLeft.x+4,bounds.center.y,divHeight*0.7f, 3);

				localY -= divHeight;
				continue;
			}

			bounds.set(bounds.center.x,localY - tileHeight/2f);

			b.drawSprite(40,bounds.center.y,90,tileHeight*1.1f,Assets.bar,new float[]{tileColor[0],tileColor[1],tileColor[2],tileColor[3]});


			if(twitter){
				Assets.font.drawText(b,o.optString("name").toUpperCase(),bounds.lowerLeft.x+15,bounds.center.y+1.4f,2f,0.4f,0.4f,0.4f,1,1);
				Assets.font.drawText(b,o.optString("screen_name").toUpperCase(),bounds.lowerLeft.x+15,bounds.center.y-1.4f,1.9f,0.4f,0.4f,0.4f,1,1);
			} else {
				Assets.font.drawText(b,o.optString("name").toUpperCase(),bounds.lowerLeft.x+15,bounds.center.y,2f,0.4f,0.4f,0.4f,1,1);
			}

			b.drawSprite(7,localY - tileHeight/2f, tileHeight - 3, tileHeight - 3, Assets.smallBar,new float[]{0.5f,0.5f,0.5f,0.7f});

			Assets.font.drawText(b,"/",72,bounds.center.y+0.55f,2.2f,90,0.5f,0.5f,0.5f,1,3);
			Assets.font.drawText(b,"\\",72,bounds.center.y-0.55f,2.2f,90,0.5f,0.5f,0.5f,1,3);

			if(hasFocus && !moving && OverlapTester.pointInRectangle(bounds,initial.x,initial.y + frustum.lowerLeft.y))
				b.drawSprite(40,bounds.center.y,90,tileHeight*1.1f,Assets.bar,new float[]{0.25f,0.25f,0.25f,0.2f});

			localY -= tileHeight;
		}
		b.endBatch();

		// Draw our pictures, requesting any that are missing
		localY = startY;
		for(int i = start;i < end+1;i++){
			JSONObject f = source.get(i);

			if(f.optString("id").equals(divTag)){
				localY -= divHeight;
				continue;
			}
			int index = i;
			// pics and urls follow friends order, so a search row is mapped back through indexOf.
			if(onSearch) index = friends.indexOf(f);

			if(pics[index] != null){
				b.beginBatch(pics[index]);
				b.drawSprite(7,localY - tileHeight/2f, tileHeight - 3, tileHeight - 3, fullSq);
				b.endBatch();
			} else if(!dl.queue.contains(urls.get(index))){
				Message msg = dl.handler.obtainMessage(15, urls.get(index));
				dl.queue.add(urls.get(index));
				dl.handler.sendMessage(msg);
			}

			localY -= tileHeight;
		}

		// Pairs with super.present.
		super.restore();
	}

	/**
	 * Disposes every picture texture and starts an empty array, so rows request their pictures
	 * again when drawn, unless their url is still in the downloader's queue.
	 */
	public void resume(){
		if(!initialized || pics == null) return;
		for (Texture texture : pics) {
			if (texture != null)
				texture.dispose();
		}
		pics = new Texture[friends.size()];
		picCount = 0;
	}
	
	public void destroy(){
		dl.kill();
	}

	/**
	 * Compares names char by char: lowercase folds to uppercase, digits gain 75 and other symbols
	 * gain 200, so letters sort before digits and digits before symbols. Example: 'a' (97) becomes
	 * 65, '5' (53) becomes 128, '-' (45) becomes 245. A name that runs out first gets 0 and sorts
	 * first, and equal names return 0.
	 */
	class FriendSorter implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject one, JSONObject two) {
			String n1 = one.optString("name");
			String n2 = two.optString("name");

			char a = 0, b = 0;
			for(int i = 0; a == b;i++){
				if(n1.length() <= i){
					a = 0;
					b = n2.length() > i ? n2.charAt(i) : 0;
					break;
				}
				a = n1.charAt(i);

				if(n2.length() <= i){
					b = 0;
					break;
				}
				b = n2.charAt(i);

				//Move possible symbols to bottom
				if(!((a >= 48 && a <= 57) || (a >= 65 && a <= 90) || (a >= 97 && a <= 122)))
					a += 200;
				else {
					// Move numbers to bottom
					if (a >= 48 && a <= 57)
						a += 75;
					else if(a >= 97 && a <= 122)
						a -= 32;
				}

				//Move possible symbols to bottom
				if(!((b >= 48 && b <= 57) || (b >= 65 && b <= 90) || (b >= 97 && b <= 122)))
					b += 200;
				else {
					// Move numbers to bottom
					if (b >= 48 && b <= 57)
						b += 75;
					else if(b >= 97 && b <= 122)
						b -= 32;

				}
			}
			return a - b;
		}
	}
}
