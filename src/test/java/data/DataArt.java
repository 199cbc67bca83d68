/*
 * Turns the compact picture lines of PICS into image bytes, and sound names into silent WAV bytes,
 * all collected in the files map keyed by path under ROOT, then packs them into a zip. Each line
 * goes through add, which splits off the box specs, expands the path's brace groups with expand,
 * picks each name's size from the fixed view geometry or the line, and hands it to draw; draw
 * fills the shape, then the boxes through box, then the label through text. Bytes come from
 * encode, or from gif for animated lines. writeZip reads files only when called, so every add and
 * addSounds call must come before it.
 */
package data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Placeholder art and silent sounds for the game's data zip (res/raw/dm.zip, unpacked under
 * dungeonMaster/). Each picture is one plain shape drawn with java.awt at the size the code lays it
 * out, with a word on the buttons; each sound is a short silent PCM WAV. Run alone, main writes a
 * zip of these files only; SampleDungeon adds the dungeon and the names its data builds.
 */
public class DataArt {
	/**
	 * Prefix of every zip entry name; the paths in files are relative to it.
	 */
	public static final String ROOT = "dungeonMaster/";
	/**
	 * Written as directory entries even when no file lands in them, so empty folders such as saves
	 * still exist in the zip.
	 */
	public static final String[] FOLDERS = {"Dungeons", "saves", "Title", "Interface", "Icons", "Maps",
		"Items", "Heroes", "Monsters", "Spells", "Endings", "Events", "Sounds"};

	/**
	 * The single list of pictures. A line: path (a {a,b} group expands; a second group multiplies),
	 * size (W H, or a code sized by the name's digits: @ view frame, & door way, $ door, % wall
	 * sprite), colour, shape, label, then "|x y w h colour label [nx ny dx dy]" boxes. Shapes: R rect,
	 * O oval, C checker (see-through), W wall, D door way, I pillar, B floor spot, A arrow (from the
	 * name), X cross, T empty, M animated GIF. Label: - none, _ a space, {..} one per name
	 * of the group, # (boxes) the index in the row.
	 */
	public static final String[] PICS = {
		"Title/title.gif 320 120 1A237E R ZALDATRA",
		"Title/titlenoglow.png 180 40 000040 T - |5 0 80 40 2E7D32 PLAY|85 0 90 40 1565C0 LOAD",
		"Interface/bluerock.gif 64 64 37474F R -",
		"Interface/movement.gif 173 96 263238 R - |0 0 57 48 455A64 TURN_L|57 0 57 48 455A64 FWD"
			+ "|114 0 57 48 455A64 TURN_R|0 48 57 48 455A64 LEFT|57 48 57 48 455A64 BACK|114 48 57 48 455A64 RIGHT",
		"Interface/{turnleft,forward,turnright,left,back,right}.gif 57 48 FFC107 R {TURN_L,FWD,TURN_R,LEFT,BACK,RIGHT}",
		"Interface/weaponsheet.gif 154 125 3C4050 R -",
		"Interface/{wephit,wephit2,wephit3,wepmiss}.gif 146 80 {7F1010,7F4010,5A107F,404040} O -",
		"Interface/hsheet.gif 448 326 2B2B33 R - |124 104 32 32 3A3A4A WPN|12 104 32 32 3A3A4A HAND"
			+ "|68 52 32 32 3A3A4A HEAD|12 66 32 32 3A3A4A NECK|68 92 32 32 3A3A4A BODY|68 132 32 32 3A3A4A LEGS"
			+ "|68 172 32 32 3A3A4A FEET|12 167 32 32 3A3A4A POUCH|12 201 32 32 3A3A4A POUCH"
			+ "|166 32 32 32 3A3A4A - 8 2 34 34|124 167 32 32 3A3A4A - 2 3 34 34|216 5 36 19 1565C0 SPELLS"
			+ "|260 5 35 19 4527A0 SLEEP|308 5 28 19 00695C MAP|347 5 19 19 5D4037 OPT|420 5 20 20 B71C1C X"
			+ "|20 24 37 34 37474F EYE|109 24 37 34 37474F EAT",
		"Interface/poisoned.gif 96 24 1B5E20 R POISONED",
		"Interface/openchest.gif 284 170 5D4037 R CHEST",
		"Interface/scroll.gif 284 170 E8DCB0 R -",
		"Interface/resreinc.gif 234 118 303030 T - |0 0 115 118 2E7D32 RESURRECT|117 0 117 118 6A1B9A REINCARNATE",
		"Interface/spellsheet.gif 259 122 3C4050 R - |6 5 40 29 455A64 <|211 5 40 29 455A64 >"
			+ "|6 35 40 40 263238 - 6 1 41 0|6 77 204 40 263238 -|211 77 40 40 263238 -",
		"Icons/{uparrow,downarrow,leftarrow,rightarrow}.gif 22 22 E0E0E0 A -",
		"Icons/hurt_{weapon,hand,head,torso,legs,feet}.gif 32 32 C62828 X -",
		"Icons/automappic.png 28 19 00695C R MAP",
		"Icons/spell.gif 72 62 000000 T - |0 0 12 12 B8860B # 6 1 12 0|0 12 12 12 B03A2E # 6 1 12 0"
			+ "|0 24 12 12 2E5FA8 # 6 1 12 0|0 36 12 12 2E7D32 # 6 1 12 0|0 48 17 14 616161 <",
		"Icons/heroicon{0,1,2,3}.gif 32 32 {1E88E5,43A047,FB8C00,8E24AA} R {1,2,3,4}",
		"Icons/dead.gif 82 60 424242 R DEAD",
		"Icons/{wall,door,fakewall,altar,alcove,fountain,stairsdown,stairsup,teleport,pit,mirror,writing,launcher,"
			+ "generator,wallswitch,floorswitch,sconce,decoration,fdecoration,pillar,invisiblewall,event,stormbringer,"
			+ "powergem,fulya}-s.gif 16 16 {5D4037,8D6E63,6D4C41,7B1FA2,455A64,0277BD,283593,5C6BC0,00838F,212121,"
			+ "90A4AE,8D6E63,BF360C,E65100,F9A825,9E9D24,FF6F00,6D4C41,558B2F,757575,B0BEC5,AD1457,9E9E9E,D81B60,"
			+ "4E342E} R {-,D,?,A,],F,v,^,T,O,M,W,L,G,/,s,},d,f,P,i,E,!,*,Y}",
		"Spells/poisoncloud0.gif 448 326 2E7D32 C -",
		"Spells/poisoncloud{1,2,3}.gif 272 164 388E3C C -",
		"Spells/{magic,fireball,lightning,poison}.gif 64 64 {7986CB,FF5722,FFEB3B,43A047} O -",
		"Spells/{magic,fireball,lightning,poison}_end.gif 224 163 {7986CB,FF5722,FFEB3B,43A047} C -",
		"Monsters/mondeath.png 160 180 ECEFF1 O -",
		"Endings/fuseend.gif 448 326 1B5E20 M VICTORY",
		"Endings/theend.gif 448 326 1A1A1A R THE_END",
		"Maps/back.gif 448 326 1E1E24 R - |0 98 448 228 4E4036 -",
		"Maps/doortrack.gif 20 20 5D4037 R -",
		"Maps/fluxcage01.gif 64 326 7B1FA2 C -", "Maps/fluxcage02.gif 384 326 7B1FA2 C -",
		"Maps/fluxcage03.gif 64 326 7B1FA2 C -", "Maps/fluxcage11.gif 64 282 7B1FA2 C -",
		"Maps/fluxcage12.gif 264 282 7B1FA2 C -", "Maps/fluxcage13.gif 120 282 7B1FA2 C -",
		"Maps/fluxcage21.gif 120 226 7B1FA2 C -", "Maps/fluxcage22.gif 178 226 7B1FA2 C -",
		"Maps/fluxcage23.gif 150 226 7B1FA2 C -", "Maps/fluxcage31.gif 148 202 7B1FA2 C -",
		"Maps/fluxcage32.gif 130 202 7B1FA2 C -", "Maps/fluxcage33.gif 170 202 7B1FA2 C -",
		"Maps/footPrint{1,2,3}{1,2,3}.gif 24 12 6D4C41 O -",
		"Maps/wall{01,03,11,12,13,21,22,23,30,31,32,33,34}.gif @ 757575 W -",
		"Maps/altwall{01,03,11,12,13,21,22,23,30,31,32,33,34}.gif @ 6E6A64 W -",
		"Maps/stairsdown{02,11,12,13,21,22,23,31,32,33,col11,col31}.gif @ 283593 W DOWN",
		"Maps/stairsup{02,11,12,13,21,22,23,31,32,33,col11,col31}.gif @ 5C6BC0 W UP",
		"Maps/stairs{01,03,21,23}.gif @ 3949AB W -",
		"Maps/{alcove11,alcove12,alcove13,alcove22,alcove32,onealcove21,onealcove23,onealcove31,onealcove33,"
			+ "onealcovecol12,onealcovecol13,onealcovecol32,onealcovecol33}.gif @ 455A64 W ALCOVE",
		"Maps/cpit{0,1,2,3}{1,2,3}.gif 120 24 101010 O -",
		"Maps/fswitch{1,2,3}{1,2,3}.gif @ 9E9D24 B -",
		"Maps/teleport{01,02,03,11,12,13,21,22,23,30,31,32,33,34}.gif @ 00ACC1 C -",
		"Maps/generator{1,2,3}{1,2,3}.gif 120 60 E65100 C -",
		"Maps/stormbringer{1,2,3}.gif 82 180 9E9E9E O -",
		"Maps/stormbringer-u{1,2,3}.gif 82 180 424242 O -",
		"Maps/mirror{1,2,3,col11,col12,col13,col31,col32,col33}.gif % 90A4AE R -",
		// wall switches (ShaftSquare): the nine sprites of each family, and the pressed (-p) ones
		"Maps/{stonebutton,lever-up,lever-down,smallbutton,wallring,wallcrack,wallcrackb,demon,eyekey,coinslot}"
			+ "{1,2,3,col11,col12,col13,col31,col32,col33}.gif % {9E9E9E,FFB300,FF6F00,BDBDBD,8D6E63,424242,"
			+ "424242,C62828,00897B,FDD835} R -",
		"Maps/{greengem,bluegem,redgem,chaos}{1,2,3,col11,col12,col13,col31,col32,col33}.gif % "
			+ "{2E7D32,1565C0,C62828,6A1B9A} O -",
		"Maps/{greengem,bluegem,redgem,chaos,stonebutton,smallbutton,wallcrackb}{1,2,3,col11,col12,col13,col31,"
			+ "col32,col33}-p.gif % {1B5E20,0D47A1,8E0000,4A148C,616161,8D8D8D,212121} R -",
		"Maps/{ironkey,brasskey,goldkey,emeraldkey,rubykey,ruby2key,onyxkey,tourqkey,wingedkey,masterkey,rakey,"
			+ "skeletonkey,gemhole,walldrain,blockkey,crosskey,doublekey,iron2key,solidkey,squarekey,topazkey}"
			+ "{1,2,3,col11,col12,col13,col31,col32,col33}.gif % 212121 X -",
		"Items/torch{1,2,3,4,5,6,7}.gif 32 32 {FFB300,FFA000,FF8F00,FF6F00,E65100,BF360C,5D4037} R {T1,T2,T3,T4,T5,T6,T7}",
		"Items/waterskin_empty.gif 32 32 8D6E63 R EMPTY",
		"Items/compass{0,1,2,3}.gif 32 32 FFD700 R {N,W,S,E}",
		// names the square classes build (Door, AlcoveSquare, BarrierSquare, ChuteSquare, GlyphSquare, ...)
		"Maps/doorframe{0,1,2}-{1,2,3}.gif & 6D6D6D D -",
		"Maps/door{0,1,2,3,4,5,6,7,8,9,10,11}-{1,2,3}.gif $ 8B5A2B R -",
		"Maps/door{0,1,2,3,4,5,6,7,8,9,10,11,12}-broken{1,2,3}.gif $ 4E342E X -",
		"Maps/{fountain,writing,sconce,sconce-torch,decor0-,decor1-,decor2-}{1,2,3,col11,col12,col13,col31,col32,"
			+ "col33}.gif % {0288D1,BCAAA4,795548,FF9800,8D6E63,6D4C41,A1887F} R -",
		"Maps/altar{11,12,13,21,22,23,31,32,33,col12,col13,col32,col33}.gif @ 7B1FA2 W ALTAR",
		"Maps/alcove{21,23,31,33}.gif @ 455A64 W ALCOVE",
		"Maps/{fdecor0-,fdecor1-,fdecor2-,grate,pit}{1,2,3}{1,2,3}.gif @ {558B2F,689F38,7CB342,37474F,000000} B -",
		"Maps/{powergem,pillar0-,pillar1-}{1,2,3}{1,2,3}.gif @ {D81B60,9E9E9E,757575} I -",
	};

	/** Sounds the code plays by name (SoundPlayer reads Sounds/<name>). */
	public static final String[] SOUNDS = {"bump", "switch", "swing", "oof", "gulp", "bow", "dink", "thunk",
		"fball", "zap", "drain", "horn", "warcry", "teleport", "unlock", "scream", "fuseend"};

	/** Size of a wall sprite: centre [depth-1] and side column [depth-1]. */
	static final int[][] SPRITE = {{88, 96}, {58, 64}, {42, 46}}, COLUMN = {{24, 72}, {14, 48}, {10, 34}},
		DOOR = {{202, 232}, {134, 150}, {100, 104}};
	/** View frame [depth][column 1..3] widths, heights per depth, and the side-wall geometry. */
	static final int[][] FRAME_W = {{64, 448, 64}, {120, 320, 120}, {148, 208, 148}, {160, 152, 160}};
	/**
	 * FRONT[d] is the width of the full-colour front strip on a side frame at depth d, and it
	 * matches the side column width one depth nearer (FRONT[2] = 120 = FRAME_W[1][0]); INSET_TOP
	 * and INSET_BOTTOM pull the far edge of that side wall in from the top and bottom.
	 */
	static final int[] FRAME_H = {326, 270, 180, 128}, FRONT = {0, 64, 120, 148}, INSET_TOP = {22, 28, 12, 6},
		INSET_BOTTOM = {34, 62, 40, 14};

	/**
	 * Path relative to ROOT mapped to file bytes; the TreeMap keeps entries in path order, and a
	 * later put of the same path replaces the earlier bytes.
	 */
	public final Map<String, byte[]> files = new TreeMap<String, byte[]>();

	/**
	 * With no argument the zip goes to target/dm-art.zip; otherwise args[0] is the output path.
	 */
	public static void main(String[] args) throws IOException {
		DataArt art = new DataArt();
		art.addAll(PICS);
		art.addSounds(SOUNDS);
		art.writeZip(args.length > 0 ? args[0] : "target/dm-art.zip");
	}

	public void addAll(String[] lines) throws IOException {
		for (String line : lines)
			add(line);
	}

	public void addSounds(String... names) {
		// ".wav" is appended unless the name already ends with it, so "bump" and "bump.wav" both
		// become Sounds/bump.wav.
		for (String n : names)
			files.put("Sounds/" + (n.endsWith(".wav") ? n : n + ".wav"), wav());
	}

	/** Adds the pictures of one list line. */
	public void add(String line) throws IOException {
		// parts[0] is the picture spec; any later parts are box specs, passed whole to draw for
		// every name of the line.
		String[] parts = line.split("\\|");
		String[] t = parts[0].trim().split("\\s+");
		// s is the index of the colour token: a one-character size code takes one token (colour at
		// t[2]), "W H" takes two (colour at t[3]); shape and label always follow at s+1 and s+2.
		int s = t[1].matches("[@%$&]") ? 2 : 3;
		List<String> names = expand(t[0]);
		String[] colours = group(t[s]);
		String[] labels = group(t[s + 2]);
		// colours and labels in braces follow the first group of the path
		int open = t[0].indexOf('{'), per = open < 0 ? 1
			: names.size() / group(t[0].substring(open, t[0].indexOf('}') + 1)).length;
		// Names come out of expand with the first group outermost, so with per names for each
		// first-group value, i / per selects the colour and label of that value.
		for (int i = 0; i < names.size(); i++) {
			String path = names.get(i), name = path.substring(path.lastIndexOf('/') + 1);
			int w, h;
			if (t[1].equals("@")) {
				int[] dc = depthColumn(name);
				// Column 0 or 4 is a far-edge frame and gets a 32-pixel width; e.g. wall01 gives
				// depth 0, column 1, so 64 by 326, while wall34 gives 32 by 128.
				w = dc[1] == 0 || dc[1] == 4 ? 32 : FRAME_W[dc[0]][dc[1] - 1];
				h = FRAME_H[dc[0]];
			} else if (s == 2) {
				// Depth comes from the digit just before ".gif" after dropping "-p":
				// stonebutton2-p.gif gives depth 1 and SPRITE[1], 58 by 64; stonebuttoncol31.gif
				// gives depth 0 and, containing "col", COLUMN[0], 24 by 72.
				int depth = name.replace("-p", "").charAt(name.replace("-p", "").lastIndexOf('.') - 1) - '1';
				int[] size = t[1].equals("$") ? DOOR[depth] : (name.contains("col") ? COLUMN : SPRITE)[depth];
				// A door way (&) uses the centre frame one depth further: doorframe1-2.gif has
				// depth 1, so FRAME_W[2][1] = 208 by FRAME_H[2] = 180.
				w = t[1].equals("&") ? FRAME_W[depth + 1][1] : size[0];
				h = t[1].equals("&") ? FRAME_H[depth + 1] : size[1];
			} else {
				w = Integer.parseInt(t[1]);
				h = Integer.parseInt(t[2]);
			}
			// The index is clamped, so a single colour or label serves every name; in
			// "Maps/{fdecor0-,...}{1,2,3}{1,2,3}" 45 names over 5 values give per 9, and i = 10
			// takes the second colour.
			String label = labels[Math.min(i / per, labels.length - 1)];
			char shape = t[s + 1].charAt(0);
			Color c = new Color(Integer.parseInt(colours[Math.min(i / per, colours.length - 1)], 16));
			// Animated lines always draw ovals, scaled 0.4, 0.6, 0.8 and 1.0 across the four
			// frames, whatever shape the line gives.
			if (shape == 'M') {
				BufferedImage[] frames = new BufferedImage[4];
				for (int f = 0; f < 4; f++)
					frames[f] = draw(name, w, h, c, 'O', label, parts, 0.4 + 0.2 * f);
				files.put(path, gif(frames));
			} else
				files.put(path, encode(path, draw(name, w, h, c, shape, label, parts, 1)));
		}
	}

	/** One picture: the shape, the labelled boxes, then the label. */
	static BufferedImage draw(String name, int w, int h, Color c, char shape, String label, String[] parts,
			double scale) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		// Only the oval uses this scaled size; every other shape fills the full w by h.
		int ow = (int) (w * scale), oh = (int) (h * scale);
		switch (shape) {
		case 'R':
			box(g, 0, 0, w, h, c, null);
			break;
		case 'O':
			g.fillOval((w - ow) / 2, (h - oh) / 2, ow, oh);
			break;
		case 'D':
			g.fillRect(0, 0, w, h);
			g.setComposite(java.awt.AlphaComposite.Clear);
			// Clears a see-through opening that runs off the bottom edge: for 208 by 180 the sides
			// keep 208*59/320 = 38 pixels and the top 180*18/270 = 12, leaving a hole 132 wide.
			g.fillRect(w * 59 / 320, h * 18 / 270, w - 2 * (w * 59 / 320), h);
			g.setComposite(java.awt.AlphaComposite.SrcOver);
			break;
		case 'I':
			g.fillRect(w * 3 / 8, h / 10, w / 4, h * 9 / 10);
			break;
		case 'B':
			g.fillOval(w / 6, h * 3 / 4, w * 2 / 3, h / 5);
			break;
		case 'C':
			for (int y = 0; y < h; y++)
				for (int x = (y & 1); x < w; x += 2) {
					double dx = (x - w / 2.0) / (w / 2.0), dy = (y - h / 2.0) / (h / 2.0);
					if (dx * dx + dy * dy <= 1)
						img.setRGB(x, y, c.getRGB());
				}
			break;
		case 'X':
			// Stroke width is a sixth of the width but at least 2: 16 pixels wide gives 2, 32
			// gives 5.
			g.setStroke(new BasicStroke(Math.max(2, w / 6)));
			g.drawLine(w / 5, h / 5, w - w / 5, h - h / 5);
			g.drawLine(w - w / 5, h / 5, w / 5, h - h / 5);
			break;
		case 'A':
			// The triangle points up before rotation; "down" is tested first, then "left" (270
			// degrees) and "right" (90).
			int[] xs = {w / 2, w - 2, 2}, ys = {2, h - 2, h - 2};
			Polygon p = new Polygon(xs, ys, 3);
			g.rotate(Math.toRadians(name.contains("down") || name.contains("toward") ? 180
					: name.contains("left") ? 270 : name.contains("right") ? 90 : 0), w / 2.0, h / 2.0);
			g.fillPolygon(p);
			break;
		case 'W':
			int[] dc = depthColumn(name);
			// The centre column (2) is the face seen head-on and keeps the colour; side frames are
			// darker, with the near strip repainted in full colour below.
			g.setColor(dc[1] == 2 ? c : c.darker());
			g.fillPolygon(wall(dc, w, h));
			g.setColor(c);
			if (dc[1] == 1 || dc[1] == 3)
				g.fillRect(dc[1] == 1 ? 0 : w - Math.min(FRONT[dc[0]], w), 0, Math.min(FRONT[dc[0]], w), h);
			break;
		}
		// Resets the rotation an arrow may have set, so boxes and label are drawn upright.
		g.setTransform(new java.awt.geom.AffineTransform());
		for (int i = 1; i < parts.length; i++) {
			String[] b = parts[i].trim().split("\\s+");
			// With the optional four numbers a box repeats n across and m down at steps dx and dy:
			// "166 32 32 32 3A3A4A - 8 2 34 34" makes 16 boxes, and k = 9 lands at 200, 66.
			int n = b.length > 6 ? Integer.parseInt(b[6]) : 1, m = b.length > 6 ? Integer.parseInt(b[7]) : 1;
			for (int k = 0; k < n * m; k++) {
				int x = Integer.parseInt(b[0]) + (k % n) * (b.length > 6 ? Integer.parseInt(b[8]) : 0);
				int y = Integer.parseInt(b[1]) + (k / n) * (b.length > 6 ? Integer.parseInt(b[9]) : 0);
				// "#" numbers the boxes by their place in the row, 1 to n, restarting on each row.
				String l = b[5].equals("#") ? String.valueOf(k % n + 1) : b[5];
				box(g, x, y, Integer.parseInt(b[2]), Integer.parseInt(b[3]), new Color(Integer.parseInt(b[4], 16)), l);
			}
		}
		if (!label.equals("-"))
			text(g, label, 0, 0, w, h > 100 ? 40 : h, c);
		g.dispose();
		return img;
	}

	/** A filled box with a darker edge and its word, if any. */
	static void box(Graphics2D g, int x, int y, int w, int h, Color c, String label) {
		g.setColor(c);
		g.fillRect(x, y, w, h);
		g.setColor(c.darker());
		// The outline is drawn one pixel in so its right and bottom edges stay inside the box.
		g.drawRect(x, y, w - 1, h - 1);
		if (label != null && !label.equals("-"))
			text(g, label, x, y, w, h, c);
	}

	/** Centres a word in the box, white on dark colours and black on light ones, shrunk to fit. */
	static void text(Graphics2D g, String label, int x, int y, int w, int h, Color under) {
		String s = label.replace('_', ' ');
		// Starting size is three fifths of the height, kept between 7 and 28; a 19-pixel box
		// starts at 11.
		int size = Math.max(7, Math.min(h * 3 / 5, 28));
		FontMetrics fm;
		do {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			fm = g.getFontMetrics();
		} while (fm.stringWidth(s) > w - 2 && --size > 6);
		// Perceived brightness with weights 0.299, 0.587, 0.114: FFC107 gives 190, so its word is
		// black.
		int luma = (under.getRed() * 299 + under.getGreen() * 587 + under.getBlue() * 114) / 1000;
		g.setColor(luma < 128 ? Color.WHITE : Color.BLACK);
		// The baseline sits where ascent minus descent is centred in the box height, which centres
		// the glyphs vertically.
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
	}

	/** The wall face seen at this frame: the front part, then the side narrowing away. */
	static Polygon wall(int[] dc, int w, int h) {
		int d = dc[0], col = dc[1];
		if (col == 2)
			return new Polygon(new int[] {0, w, w, 0}, new int[] {0, 0, h, h}, 4);
		// Far-edge frames (column 0 or 4) have no front strip; the strip is capped at the frame
		// width.
		int front = col == 0 || col == 4 ? 0 : Math.min(FRONT[d], w);
		// Six corners for a left frame: the front strip at full height, then the edge narrowing to
		// the far side by INSET_TOP and INSET_BOTTOM; for wall21 (148 by 180) the far edge runs
		// from 12 down to 140.
		int[] xs = {0, front, w, w, front, 0}, ys = {0, 0, INSET_TOP[d], h - INSET_BOTTOM[d], h, h};
		// Right-hand columns mirror the left polygon horizontally.
		if (col > 2)
			for (int i = 0; i < 6; i++)
				xs[i] = w - xs[i];
		return new Polygon(xs, ys, 6);
	}

	/** Depth and view column from a frame name: "...DC.gif", or "...colCD.gif". */
	static int[] depthColumn(String name) {
		String n = name.substring(0, name.indexOf('.'));
		int i = n.indexOf("col");
		// In "colCD" the first digit is the column and the second the depth: stairsdowncol31.gif
		// gives depth 1, column 3; the result is always {depth, column}.
		if (i >= 0)
			return new int[] {n.charAt(i + 4) - '0', n.charAt(i + 3) - '0'};
		// Otherwise the last two characters before the dot are depth then column: wall12.gif gives
		// {1, 2}.
		return new int[] {n.charAt(n.length() - 2) - '0', n.charAt(n.length() - 1) - '0'};
	}

	/** Expands {a,b} groups in a path: the first group in order, a second one for each of those. */
	static List<String> expand(String path) {
		List<String> out = new ArrayList<String>();
		int open = path.indexOf('{');
		if (open < 0) {
			out.add(path);
			return out;
		}
		int close = path.indexOf('}', open);
		// Each alternative is substituted and the rest expanded recursively, so "{1,2,3}{1,2,3}"
		// yields 11, 12, 13, 21 and so on; the -1 limit keeps empty alternatives as names.
		for (String alt : path.substring(open + 1, close).split(",", -1))
			out.addAll(expand(path.substring(0, open) + alt + path.substring(close + 1)));
		return out;
	}

	static String[] group(String token) {
		// A braced token splits on commas with empty items kept; any other token is a one-item
		// group.
		return token.startsWith("{") ? token.substring(1, token.length() - 1).split(",", -1) : new String[] {token};
	}

	static byte[] encode(String path, BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The format follows the path: ".png" paths are written as PNG, every other path as GIF.
		ImageIO.write(img, path.endsWith(".png") ? "png" : "gif", out);
		return out.toByteArray();
	}

	/** An animated GIF (android.graphics.Movie plays these), 200 ms a frame. */
	static byte[] gif(BufferedImage[] frames) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		for (BufferedImage f : frames) {
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(f), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			// A Graphic Control Extension is added to each frame's metadata to set the timing and
			// the clearing of the frame before the next one.
			IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
			gce.setAttribute("disposalMethod", "restoreToBackgroundColor");
			gce.setAttribute("userInputFlag", "FALSE");
			gce.setAttribute("transparentColorFlag", "FALSE");
			// GIF delay is counted in hundredths of a second, so 20 is 200 ms.
			gce.setAttribute("delayTime", "20");
			gce.setAttribute("transparentColorIndex", "0");
			root.appendChild(gce);
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(f, null, meta), null);
		}
		writer.endWriteSequence();
		ios.close();
		return out.toByteArray();
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit mono PCM. */
	static byte[] wav() {
		int n = 800;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// A standard 44-byte header: the RIFF size is 36 plus the data length, then a 16-byte PCM
		// format chunk (format 1, one channel, 8000 Hz, 8000 bytes a second, 1-byte blocks, 8
		// bits), then the data chunk of n bytes.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
			.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
			.put("data".getBytes()).putInt(n);
		while (b.hasRemaining())
			b.put((byte) 0x80);
		return b.array();
	}

	/** The zip: every folder as a directory entry (saves/ stays empty), then every file. */
	public void writeZip(String path) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
		// The root and folder entries go first, then the files in the map's sorted path order.
		entry(zip, ROOT, null);
		for (String folder : FOLDERS)
			entry(zip, ROOT + folder + "/", null);
		for (Map.Entry<String, byte[]> f : files.entrySet())
			entry(zip, ROOT + f.getKey(), f.getValue());
		zip.close();
	}

	static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		// Every entry gets the same fixed time, so the zip's contents do not depend on when it is
		// built.
		e.setTime(315532800000L);
		zip.putNextEntry(e);
		// A null data marks a directory entry, whose name ends in "/" and which gets no bytes.
		if (data != null)
			zip.write(data);
		zip.closeEntry();
	}
}
