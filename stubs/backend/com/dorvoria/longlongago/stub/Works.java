/*
 * Part of the stand-in for the app's own backend, which cannot be had here (see Backend).
 */
package com.dorvoria.longlongago.stub;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works as the users saved them, elected works, class groups and the homework sent to them,
 * shares, and the comments on works. Functions: saveWork, GetWorkByUuid, getWorkById, delWorks,
 * getMyElectedWorkIds, getGroups, getNewWorksByGroup, getWorkShareInfo, saveShareWorkLog,
 * getCommentIds, getCommentByIds, addComment, replyComment.
 */
class Works {

	/** The lists a full upload carries; a save without them keeps the earlier ones. */
	private static final String[] KEPT = { "book", "page_list", "text_list", "background_list", "figure_list" };

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One stored work. */
	static final class Work {
		String workId;
		String userId;
		String title;
		String author;
		String coverUrl;
		String type;
		String groupId;
		String isPublish;
		String createTime;
		boolean elected;
		List<Object> pages = new ArrayList<Object>();
		final Map<String, Object> kept = new LinkedHashMap<String, Object>();
		List<Object> savedNotes = new ArrayList<Object>();
		final List<Object> teacherNotes = new ArrayList<Object>();
		/** Class groups it was sent to as homework, with the order it was sent in. */
		final Map<String, Long> sentTo = new LinkedHashMap<String, Long>();

		int pageCount() {
			return pages.size();
		}
	}

	/** One class group. */
	static final class Group {
		String id;
		String name;
		String photo;
		final Set<String> members = new LinkedHashSet<String>();
	}

	/** One comment or reply. */
	static final class Comment {
		String id;
		String workId;
		String userId;
		String content;
		String time;
		String replyUserId = "";
	}

	private final Backend backend;
	final Map<String, Work> works = new LinkedHashMap<String, Work>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Map<String, Object>> shareLog = new ArrayList<Map<String, Object>>();
	private long sendCount;

	Works(Backend backend) {
		this.backend = backend;
	}

	/** The user's own work of this id, or null. */
	Work own(Accounts.Account user, String workId) {
		Work w = works.get(workId);
		return w != null && w.userId.equals(user.userId) ? w : null;
	}

	/** A work the user may read: their own, or one sent to a group they are in. */
	private Work readable(Accounts.Account user, String workId) {
		Work w = works.get(workId);
		if (w == null) {
			return null;
		}
		if (w.userId.equals(user.userId)) {
			return w;
		}
		for (String g : w.sentTo.keySet()) {
			Group group = groups.get(g);
			if (group != null && group.members.contains(user.userId)) {
				return w;
			}
		}
		return null;
	}

	private String nickname(String userId) {
		Accounts.Account a = backend.accounts.byId.get(userId);
		return a == null ? "" : a.nickname;
	}

	private Map<String, Object> workData(Work w) {
		Map<String, Object> m = Json.obj("work_id", w.workId, "user_id", w.userId, "nick_name", nickname(w.userId),
				"title", w.title, "author", w.author, "cover_url", w.coverUrl, "type", w.type, "group_id", w.groupId,
				"create_time", w.createTime, "progress", w.elected ? "2" : "", "pages", w.pages);
		m.putAll(w.kept);
		List<Object> notes = new ArrayList<Object>(w.savedNotes);
		notes.addAll(w.teacherNotes);
		m.put("brush_list", notes);
		return m;
	}

	private static Set<String> ids(String commaSeparated) {
		Set<String> s = new LinkedHashSet<String>();
		for (String id : commaSeparated.split(",")) {
			if (id.trim().length() > 0) {
				s.add(id.trim());
			}
		}
		return s;
	}

	/** A parameter that is a JSON object, or JSON text of one. */
	private static Object object(Backend.Call c, String key) {
		Object v = c.params.get(key);
		if (v instanceof String) {
			try {
				v = Json.parse((String) v);
			} catch (IllegalArgumentException e) {
				throw new Backend.Refusal(4, "参数 " + key + " 不是 JSON");
			}
		}
		return v;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private String now() {
		return backend.now().format(TIME);
	}

	// ---------------------------------------------------------------- test-only helpers

	String addGroup(String name, String photo, String... userIds) {
		Group g = new Group();
		g.id = backend.newId();
		g.name = name;
		g.photo = photo == null ? "" : photo;
		for (String u : userIds) {
			g.members.add(u);
		}
		groups.put(g.id, g);
		return g.id;
	}

	void elect(String workId) {
		Work w = works.get(workId);
		if (w == null) {
			throw new IllegalArgumentException("no work " + workId);
		}
		w.elected = true;
	}

	String addNote(String workId, String pageNumber, String serverPath, String type) {
		Work w = works.get(workId);
		if (w == null) {
			throw new IllegalArgumentException("no work " + workId);
		}
		String id = backend.newId();
		w.teacherNotes.add(Json.obj("brushId", id, "studentId", w.userId, "onebookId", workId, "onePageId", pageNumber,
				"serverPath", serverPath, "type", type));
		return id;
	}

	/** The page a share_url points at, or null when the work is unknown. */
	String sharePage(String workId) {
		Work w = works.get(workId);
		if (w == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		b.append("<html><head><meta charset=\"utf-8\"><title>").append(html(w.title)).append("</title></head><body>");
		b.append("<h1>").append(html(w.title)).append("</h1><p>").append(html(w.author)).append("</p>");
		for (Object o : w.pages) {
			if (o instanceof Map) {
				Map<?, ?> p = (Map<?, ?>) o;
				b.append("<div><img src=\"").append(html(String.valueOf(p.get("img")))).append("\"><p>")
						.append(html(String.valueOf(p.get("desc")))).append("</p></div>");
			}
		}
		return b.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- functions

	void register() {
		backend.fn("saveWork", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String workId = c.need("work_id", 4);
				List<Object> pages = c.list("pages", 4);
				if (pages.isEmpty()) {
					throw new Backend.Refusal(4, "作品没有页面");
				}
				Work w = works.get(workId);
				if (w != null && !w.userId.equals(c.user.userId)) {
					throw new Backend.Refusal(4, "作品编号已被占用");
				}
				String type = orEmpty(c.str("type"));
				String groupId = orEmpty(c.str("group_id"));
				if ("2".equals(type)) {
					Group g = groups.get(groupId);
					if (g == null || !g.members.contains(c.user.userId)) {
						throw new Backend.Refusal(4, "你不在这个班级");
					}
				}
				Map<String, Object> kept = new LinkedHashMap<String, Object>();
				for (String k : KEPT) {
					if (c.params.get(k) != null) {
						kept.put(k, "book".equals(k) ? object(c, k) : c.list(k, 4));
					}
				}
				List<Object> notes = c.params.get("brush_list") != null ? c.list("brush_list", 4) : null;
				if (w == null) {
					w = new Work();
					w.workId = workId;
					w.userId = c.user.userId;
					w.createTime = now();
					works.put(workId, w);
				}
				w.title = orEmpty(c.str("title"));
				w.author = orEmpty(c.str("author"));
				w.coverUrl = orEmpty(c.str("cover_url"));
				w.type = type;
				w.groupId = groupId;
				w.isPublish = orEmpty(c.str("is_publish"));
				w.pages = pages;
				w.kept.putAll(kept);
				if (notes != null) {
					w.savedNotes = notes;
				}
				if ("2".equals(type)) {
					w.sentTo.put(groupId, ++sendCount);
				}
				backend.log("work " + workId + " saved by " + c.user.userId + " (" + pages.size() + " pages, type \""
						+ type + "\")");
				return Backend.ok("保存成功", Json.obj("work_id", workId));
			}
		});
		backend.fn("GetWorkByUuid", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				List<Object> data = new ArrayList<Object>();
				for (Work w : works.values()) {
					if (w.userId.equals(c.user.userId)) {
						data.add(workData(w));
					}
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getWorkById", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				Work w = readable(c.user, c.need("work_id", 5));
				if (w == null) {
					throw new Backend.Refusal(5, "作品未上传");
				}
				return Backend.ok(workData(w));
			}
		});
		backend.fn("delWorks", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				List<Work> mine = new ArrayList<Work>();
				for (String id : ids(c.need("work_ids", 0))) {
					Work w = own(c.user, id);
					if (w != null) {
						if (w.elected) {
							throw new Backend.Refusal(6, "作品《" + w.title + "》已被推荐，不能删除");
						}
						mine.add(w);
					}
				}
				for (Work w : mine) {
					works.remove(w.workId);
					for (int i = comments.size() - 1; i >= 0; i--) {
						if (comments.get(i).workId.equals(w.workId)) {
							comments.remove(i);
						}
					}
				}
				return Backend.ok("已删除 " + mine.size() + " 个作品", null);
			}
		});
		backend.fn("getMyElectedWorkIds", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				List<Object> data = new ArrayList<Object>();
				for (Work w : works.values()) {
					if (w.elected && w.userId.equals(c.user.userId)) {
						data.add(Json.obj("work_id", w.workId, "progress", "2"));
					}
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getGroups", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String only = c.str("group_id");
				List<Object> data = new ArrayList<Object>();
				for (Group g : groups.values()) {
					if (g.members.contains(c.user.userId) && (only == null || only.equals(g.id))) {
						data.add(Json.obj("group_id", g.id, "group_name", g.name, "photo", g.photo));
					}
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getNewWorksByGroup", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				final String groupId = c.need("group_id", 4);
				Group g = groups.get(groupId);
				if (g == null || !g.members.contains(c.user.userId)) {
					throw new Backend.Refusal(4, "你不在这个班级");
				}
				List<Work> sent = new ArrayList<Work>();
				for (Work w : works.values()) {
					if (w.sentTo.containsKey(groupId)) {
						sent.add(w);
					}
				}
				Collections.sort(sent, new Comparator<Work>() {
					@Override
					public int compare(Work a, Work b) {
						return Long.compare(b.sentTo.get(groupId), a.sentTo.get(groupId));
					}
				});
				List<Object> data = new ArrayList<Object>();
				for (Work w : sent) {
					data.add(workData(w));
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getWorkShareInfo", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				Work w = own(c.user, c.need("work_id", 5));
				if (w == null) {
					throw new Backend.Refusal(5, "作品未上传");
				}
				String desc = "1".equals(c.str("type")) ? w.author + " 的参赛绘本《" + w.title + "》，快来投票吧！"
						: w.author + " 的绘本《" + w.title + "》，共 " + w.pageCount() + " 页";
				return Backend.ok(Json.obj("share_title", w.title, "share_desc", desc, "share_url",
						"http://" + Backend.RESOURCE_HOST + "/share/" + w.workId, "share_head_img", w.coverUrl));
			}
		});
		backend.fn("saveShareWorkLog", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				shareLog.add(Json.obj("work_id", orEmpty(c.str("work_id")), "user_id", c.user.userId, "share_to",
						orEmpty(c.str("share_to")), "time", now()));
				return Backend.ok("分享已记录", null);
			}
		});
		backend.fn("getCommentIds", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String workId = orEmpty(c.str("work_id"));
				List<Object> data = new ArrayList<Object>();
				for (Comment m : comments) {
					if (m.workId.equals(workId)) {
						data.add(m.id);
					}
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getCommentByIds", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String workId = orEmpty(c.str("work_id"));
				Set<String> wanted = ids(orEmpty(c.str("comment_ids")));
				List<Object> data = new ArrayList<Object>();
				for (Comment m : comments) {
					if (m.workId.equals(workId) && wanted.contains(m.id)) {
						Accounts.Account a = backend.accounts.byId.get(m.userId);
						data.add(Json.obj("comment_id", m.id, "work_id", m.workId, "user_id", m.userId, "nick_name",
								nickname(m.userId), "content", m.content, "create_time", m.time, "reply_user_id",
								m.replyUserId, "reply_nick_name", m.replyUserId.length() == 0 ? "" : nickname(m.replyUserId),
								"photo", a == null ? "" : a.headImg));
					}
				}
				return Backend.ok(data);
			}
		});
		backend.fn("addComment", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok("评论成功", Json.obj("comment_id", comment(c, "").id));
			}
		});
		backend.fn("replyComment", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String to = c.need("reply_user_id", 4);
				if (!backend.accounts.byId.containsKey(to)) {
					throw new Backend.Refusal(4, "回复的用户不存在");
				}
				return Backend.ok("回复成功", Json.obj("comment_id", comment(c, to).id));
			}
		});
	}

	private Comment comment(Backend.Call c, String replyUserId) {
		String workId = c.need("work_id", 4);
		String content = c.str("content");
		if (content == null || content.trim().length() == 0) {
			throw new Backend.Refusal(4, "请输入评论内容");
		}
		if (readable(c.user, workId) == null) {
			throw new Backend.Refusal(4, "作品不存在");
		}
		Comment m = new Comment();
		m.id = backend.newId();
		m.workId = workId;
		m.userId = c.user.userId;
		m.content = content.trim();
		m.time = now();
		m.replyUserId = replyUserId;
		comments.add(m);
		return m;
	}
}
