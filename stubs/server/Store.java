// Stand-in for the app's backend server: the in-memory state of StubServer and its seed data set.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Unlike a real backend, nothing here lasts: each seed() call drops every change made through
 * StubServer and lays the same demo set again.
 */
final class Store {

	/** Host of every file URL the server hands out (any of the app's host names reaches it). */
	static final String FILE_HOST = "http://api.example";

	static final String[] NODE_NAMES = {"开工交底", "拆除工程", "墙体改造", "水电定位", "水电开槽", "水管铺设",
			"电线铺设", "水电验收", "防水施工", "闭水试验", "地面找平", "墙面贴砖", "地面铺砖", "吊顶龙骨", "石膏板封顶",
			"木工柜体", "门套安装", "墙面基层", "腻子找平", "墙面打磨", "底漆施工", "面漆施工", "木地板铺装", "橱柜安装",
			"卫浴安装", "灯具安装", "开关插座", "门窗安装", "五金安装", "壁纸铺贴", "踢脚线安装", "窗帘杆安装", "保洁开荒",
			"家电安装", "竣工自检", "竣工验收"};

	static final class User {
		String id, userName, pwd, trueName, nickName, sex, sign, address, photo, clientId;
	}

	static final class Project {
		String id, number, name, address, phone, owner, ownerImg, starttime, photo;
		final List<Node> nodes = new ArrayList<Node>();
	}

	static final class Node {
		String id, name, code = "0", needpay = "0", ispay = "0", reason = "";
		int pos;
		Project project;
		Score score;
		final List<Photo> real = new ArrayList<Photo>(), check = new ArrayList<Photo>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Photo {
		String id, url, address, note, time;
	}

	static final class Comment {
		String id, name, img, text, time;
		final List<String> photos = new ArrayList<String>();
		final List<Reply> replys = new ArrayList<Reply>();
	}

	static final class Reply {
		String id, name, img, text, time;
	}

	static final class Score {
		String id, time;
		int attitude, progress, satisfaction;
		final List<String> photos = new ArrayList<String>();
	}

	static final class Message {
		int id, read;
		String userId, content, detail, pushtime, type, typedesc, pushuser;
	}

	static final class Version {
		String num, time, content, pkg;
	}

	/** Served files by path, e.g. "/files/home1.png". */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	final Map<String, Node> nodes = new HashMap<String, Node>();
	final List<String[]> plans = new ArrayList<String[]>(); // userId, projectId, yyyy-MM-dd, content
	final List<Message> messages = new ArrayList<Message>();
	final List<String[]> feedbacks = new ArrayList<String[]>(); // userId, systemType, content, time
	final Version version = new Version();
	final List<String> homePics = new ArrayList<String>();
	String nodesBg, std1, std2;
	private int seq;

	private static final Map<String, byte[]> IMAGES = new HashMap<String, byte[]>();

	String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A project's type from its nodes: "0" booked (none started), "2" done (all finished), else "1". */
	static String type(Project p) {
		boolean none = true, all = true;
		for (Node n : p.nodes) {
			none &= "0".equals(n.code);
			all &= "3".equals(n.code) || "4".equals(n.code);
		}
		return none ? "0" : all ? "2" : "1";
	}

	static int done(Project p) {
		int k = 0;
		for (Node n : p.nodes) {
			if ("3".equals(n.code) || "4".equals(n.code)) k++;
		}
		return k;
	}

	/** A solid-colour PNG served under /files/name; answers its URL. */
	String image(String name, int rgb, int w, int h) {
		String key = name + "#" + rgb + "#" + w + "x" + h;
		byte[] b;
		synchronized (IMAGES) {
			b = IMAGES.get(key);
			if (b == null) {
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(img, "png", out);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				b = out.toByteArray();
				IMAGES.put(key, b);
			}
		}
		files.put("/files/" + name, b);
		return FILE_HOST + "/files/" + name;
	}

	/** Stores bytes under /files/name (and name_small for comment photos); answers the URL. */
	String file(String name, byte[] bytes, boolean small) {
		files.put("/files/" + name, bytes);
		if (small) {
			int dot = name.lastIndexOf('.');
			files.put("/files/" + name.substring(0, dot) + "_small" + name.substring(dot), bytes);
		}
		return FILE_HOST + "/files/" + name;
	}

	/** Sets the version the server offers; its package is a placeholder .apk file served at the answered URL. */
	String setVersion(String num, String time, String content) {
		version.num = num;
		version.time = time;
		version.content = content;
		String path = "/apk/decorationM-" + num.replaceAll("[^0-9A-Za-z._-]", "_") + ".apk";
		// Only the first four bytes are set and the rest stay zero, so the offered package can be
		// downloaded but not installed, unlike a real update file.
		byte[] apk = new byte[4096];
		apk[0] = 'P';
		apk[1] = 'K';
		apk[2] = 3;
		apk[3] = 4;
		files.put(path, apk);
		version.pkg = "http://update-host.example" + path;
		return version.pkg;
	}

	Message addMessage(String userId, String content, String detail, String type, String typedesc, String pushuser,
			String pushtime) {
		Message m = new Message();
		int id = 30;
		String last = "";
		for (Message o : messages) {
			id = Math.max(id, o.id);
			if (o.pushtime.compareTo(last) > 0) last = o.pushtime;
		}
		if (pushtime == null) { // now, but later than every earlier message, as clients ask for newer ones by text
			pushtime = now();
			if (pushtime.compareTo(last) <= 0) {
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					pushtime = f.format(new Date(f.parse(last).getTime() + 1000));
				} catch (java.text.ParseException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		m.id = id + 1;
		m.userId = userId;
		m.content = content;
		m.detail = detail;
		m.type = type;
		m.typedesc = typedesc;
		m.pushuser = pushuser;
		m.pushtime = pushtime;
		messages.add(m);
		return m;
	}

	private Photo photo(String url, String address, String note, String time) {
		Photo p = new Photo();
		p.id = nextId();
		p.url = url;
		p.address = address;
		p.note = note;
		p.time = time;
		return p;
	}

	private Project project(String id, String name, String address, String phone, String owner, String starttime,
			String photo) {
		Project p = new Project();
		p.id = id;
		p.number = "P" + starttime.substring(0, 4) + "-0" + id;
		p.name = name;
		p.address = address;
		p.phone = phone;
		p.owner = owner;
		p.ownerImg = image("owner" + id + ".png", 0x8D6E63, 48, 48);
		p.starttime = starttime;
		p.photo = photo;
		for (int k = 1; k <= 36; k++) {
			Node n = new Node();
			n.id = id + (k < 10 ? "0" : "") + k;
			n.pos = k;
			n.name = NODE_NAMES[k - 1];
			n.needpay = k % 8 == 0 || k == 36 ? "1" : "0";
			n.project = p;
			p.nodes.add(n);
			nodes.put(n.id, n);
		}
		projects.put(id, p);
		return p;
	}

	/** Finishes the first `count` nodes (late ones get code 4 and a reason) and gives them photos. */
	private void progress(Project p, int count, int... late) {
		String real = image("real.png", 0x26A69A, 64, 48), check = image("check.png", 0x7E57C2, 64, 48);
		for (int k = 0; k < count; k++) {
			Node n = p.nodes.get(k);
			n.code = "3";
			for (int l : late) {
				if (l == n.pos) {
					n.code = "4";
					n.reason = "材料未按时到场，工期顺延两天";
				}
			}
			n.ispay = n.needpay;
			String t = p.starttime.substring(0, 10) + " 1" + (k % 8) + ":30:00";
			n.real.add(photo(real, p.address, n.name + "完成情况", t));
			n.check.add(photo(check, p.address, n.name + "验收合格", t));
		}
	}

	private void score(Node n, int attitude, int progress, int satisfaction, String photo) {
		Score s = new Score();
		s.id = nextId();
		s.attitude = attitude;
		s.progress = progress;
		s.satisfaction = satisfaction;
		s.time = n.project.starttime.substring(0, 10);
		if (photo != null) s.photos.add(photo);
		n.score = s;
	}

	private Comment comment(Node n, String name, String img, String text, String time, String... photos) {
		Comment c = new Comment();
		c.id = nextId();
		c.name = name;
		c.img = img;
		c.text = text;
		c.time = time;
		for (String ph : photos) c.photos.add(ph);
		n.comments.add(c);
		return c;
	}

	void reply(Comment c, User u, String text, String time) {
		Reply r = new Reply();
		r.id = nextId();
		r.name = u.nickName;
		r.img = u.photo;
		r.text = text;
		r.time = time;
		c.replys.add(r);
	}

	/** Drops all state and lays the seed anew. */
	void seed() {
		files.clear();
		users.clear();
		projects.clear();
		nodes.clear();
		plans.clear();
		messages.clear();
		feedbacks.clear();
		homePics.clear();
		seq = 500;

		User u = new User();
		u.id = "1001";
		u.userName = "manager";
		u.pwd = "123456";
		u.trueName = "李四";
		u.nickName = "李经理";
		u.sex = "男";
		u.sign = "用心装好每一个家";
		u.address = "幸福路88号";
		u.photo = image("u1001.png", 0x1565C0, 48, 48);
		users.put(u.id, u);

		homePics.add(image("home1.png", 0x42A5F5, 160, 90));
		homePics.add(image("home2.png", 0x66BB6A, 160, 90));
		nodesBg = image("nodes_bg.png", 0xECEFF1, 80, 100);
		std1 = image("std1.png", 0xA1887F, 64, 48);
		std2 = image("std2.png", 0xFFB74D, 64, 48);

		Project p1 = project("11", "阳光小区3-201", "阳光小区3栋201室", "13800000011", "业主张先生", day(-30) + " 09:00",
				image("p11.png", 0xFF7043, 96, 72));
		Project p2 = project("12", "翠湖花园5-502", "翠湖花园5栋502室", "13800000012", "业主王女士", day(-120) + " 09:00",
				image("p12.png", 0x9CCC65, 96, 72));
		project("13", "滨江公寓8-1103", "滨江公寓8栋1103室", "13800000013", "业主赵先生", day(10) + " 09:00",
				image("p13.png", 0x4DD0E1, 96, 72));

		// Project 11, in progress: nodes 1-10 finished (4 and 9 late), 11 running late, 12 running, 13-36 planned;
		// node 8 needs a payment that is not yet confirmed.
		progress(p1, 10, 4, 9);
		p1.nodes.get(7).ispay = "0";
		Node late = p1.nodes.get(10), running = p1.nodes.get(11);
		late.code = "2";
		late.reason = "业主更改地面材料，等待到货";
		running.code = "1";
		String real = image("real.png", 0x26A69A, 64, 48);
		late.real.add(photo(real, p1.address, "找平进行中", day(-1) + " 15:00:00"));
		running.real.add(photo(real, p1.address, "开始贴砖", day(0) + " 08:30:00"));
		running.real.add(photo(real, p1.address, "墙砖已到场", day(-1) + " 11:00:00"));
		// Project 12, done: all nodes finished (5 and 20 late) and paid.
		progress(p2, 36, 5, 20);

		String eval = image("eval1.png", 0xFFEE58, 64, 48);
		for (int k = 0; k < 8; k++) score(p1.nodes.get(k), 10 - k % 3, 8 - k % 4, 9 - k % 2, k % 2 == 0 ? eval : null);
		for (int k = 0; k < 10; k++) score(p2.nodes.get(k), 8 + k % 3, 7 + k % 4, 9, eval);

		String c1 = image("c1.png", 0xF06292, 64, 48), c2 = image("c2.png", 0xBA68C8, 64, 48);
		image("c1_small.png", 0xF06292, 32, 24);
		image("c2_small.png", 0xBA68C8, 32, 24);
		Comment c = comment(p1.nodes.get(0), p1.owner, p1.ownerImg, "交底很清楚，辛苦了", day(-29) + " 10:20:00", c1, c2);
		reply(c, u, "不客气，有问题随时联系", day(-29) + " 11:00:00");
		comment(p1.nodes.get(11), p1.owner, p1.ownerImg, "今天几点开工？", day(0) + " 07:50:00");
		comment(p1.nodes.get(11), p1.owner, p1.ownerImg, "墙砖颜色和样板有点不一样", day(0) + " 09:10:00", c1);
		c = comment(p2.nodes.get(35), p2.owner, p2.ownerImg, "整体很满意", day(-10) + " 16:00:00", c2);
		reply(c, u, "感谢您的认可", day(-10) + " 17:30:00");

		plans.add(new String[] {u.id, "11", day(0), "09:00 检查墙面贴砖进度"});
		plans.add(new String[] {u.id, "13", day(0), "14:00 与业主确认开工日期"});
		plans.add(new String[] {u.id, "11", day(1), "10:00 地面找平验收"});

		addMessage(u.id, "阳光小区3-201 水电验收已完成", "阳光小区3-201 的水电验收已完成，请及时安排后续防水施工。", "1", "系统通知",
				"系统管理员", day(-2) + " 09:15:00").read = 1;
		addMessage(u.id, "翠湖花园5-502 业主已评价", "翠湖花园5-502 的业主王女士对竣工验收节点进行了评价，请查看。", "2", "评价通知",
				"系统管理员", day(-1) + " 10:20:00");
		addMessage(u.id, "滨江公寓8-1103 预约开工", "滨江公寓8-1103 已预约，计划十天后开工，请提前安排开工交底。", "1", "系统通知",
				"系统管理员", day(-1) + " 16:05:00");

		setVersion("1.0", day(-60), "首个版本");
	}
}
