'use strict';
// Stand-in for the app's web server (all HTTP/HTTPS paths the app calls, reached as the JVM's
// HTTP proxy), with its chat and gift socket.io servers in sockets.js. State lives in memory,
// seeded from data.json. Paths under /__stub/ are for tests only.
const http = require('http'), https = require('https'), fs = require('fs'), path = require('path');
const crypto = require('crypto'), zlib = require('zlib'), { execFileSync } = require('child_process');

const PORT = +process.env.PORT || 18090;
const CHAT_PORT = +process.env.CHAT_PORT || 18091, GIFT_PORT = +process.env.GIFT_PORT || 18092;
const CERT_DIR = process.env.CERT_DIR || path.join(__dirname, '.cert');
const HTTPS_HOSTS = [
  'api.example', 'api.server.example', 'api.showroom.example', 'app.example', 'live.example',
  'media.example', 'server.example', 'static.example', 'update.example', 'web.api-host.example',
  'web.app-host.example', 'web.app-server.example', 'web.app.example', 'web.appserver.example',
  'web.chatroom.example', 'web.example', 'web.giftshop.example', 'web.hall.example',
  'web.hallserver.example', 'web.live.example', 'web.liveapp.example', 'web.liveroom.example',
  'web.liveshow.example', 'web.media-host.example', 'web.sample-host.example',
  'web.sample-live.example', 'web.service.example', 'web.showroom.example', 'localhost'];

const md5 = s => crypto.createHash('md5').update(String(s), 'utf8').digest('hex');
const now = () => Date.now();
const unix = t => Math.floor((t || now()) / 1000);
const pad = n => String(n).padStart(2, '0');
const fmtTime = t => { const d = new Date(t); return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}`; };
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');

// ---------------------------------------------------------------- state
const S = {};
function load() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  Object.assign(S, { settings: seed.settings, constellations: seed.constellations, statures: seed.statures,
    cars: seed.cars, prettyIds: seed.prettyIds, agents: seed.agents, familys: seed.familys, games: seed.games,
    ads: seed.ads, prettyOwned: new Set(), users: new Map(), rooms: new Map(), sessions: new Map(), sms: new Map(), giftLog: [],
    hongbaos: new Map(), orders: [], feedback: [], nextUser: 4001, nextId: 1 });
  S.categories = seed.giftCategories.map(c => ({ ...c, gifts: c.gifts.map(g => ({ top: c.top, ...g,
    pic: `/public/static/images/gift/${g.id}.png`, picAct: `/public/static/images/gift/${g.id}.swf`,
    richgifturl: `/public/static/svga/${g.id}.swf` })) }));
  S.gifts = new Map(S.categories.flatMap(c => c.gifts.map(g => [g.id, g])));
  for (const u of seed.users) addUser(u);
  for (const r of seed.rooms) addRoom(r);
  for (const [uid, list] of Object.entries(seed.follows || {})) user(uid).follows = list.slice();
  for (const [rid, list] of Object.entries(seed.admins || {})) room(rid).admins = list.slice();
  for (const [uid, items] of Object.entries(seed.backpack || {})) user(uid).backpack = { ...items };
  for (const g of seed.giftLog || []) logGift(g.from, g.to, g.roomid, S.gifts.get(g.giftid), g.num, now() - g.hoursAgo * 3600e3);
  S.giftLog.sort((x, y) => x.t - y.t);
}
function addUser(u) {
  const x = Object.assign({ username: String(u.userid), phone: u.username || '', password: '123456',
    nickname: '用户' + u.userid, gender: 1, zlevel: 0, vlevel: 0, vip: 0, nobleLevel: 0, hostressLevel: 0,
    xiubi: 0, xiudou: 0, ishostress: 0, hostStatus: u.ishostress ? 3 : 0, siteAdmin: 0, complete: 3,
    signature: '', profession: '', constellation: 0, stature: 0, location: '', follows: [], cars: [], carID: 0,
    prettyIds: [], backpack: {}, avatar: null, apply: null, consume: [], withdrawals: [], paidRooms: [] }, u);
  x.showid = x.showid || x.userid; x.uid = x.uid || x.userid;
  S.users.set(x.userid, x);
  return x;
}
function addRoom(r) {
  const x = Object.assign({ title: '', property: 1, password: '', watchCredit: 0, jishiprice: 0, videonoblelevel: 0,
    mskcredit: 500, msktime: 300, livestatus: 1, livetype: 1, cid: 0, duoren: 0, rolenum: 100, announcement: '', hornPrice: 5000,
    admins: [], muted: [], kicked: {}, guards: [], locationinfo: '0,0', startTime: now(), startXiudou: 0 }, r);
  S.rooms.set(x.roomid, x);
  return x;
}
const user = id => S.users.get(+id);
const room = id => S.rooms.get(+id);
const avatarPath = u => `/uc_server/avatar.php?uid=${u ? u.uid : 0}`;
const userToken = u => md5('token|' + u.userid).slice(0, 16);

// admin level of a user in a room: 3 site admin, 2 the room's host, 1 room admin, 0 none
function adminLevel(r, u) {
  if (!u) return 0;
  if (u.siteAdmin) return 3;
  if (r && r.roomid === u.userid) return 2;
  return r && r.admins.includes(u.userid) ? 1 : 0;
}
function logGift(from, to, roomid, g, num, t = now()) {
  S.giftLog.push({ from, to, roomid, giftid: g.id, name: g.name, pic: g.pic, num, value: g.price * num, t });
}
function spend(u, amount, content) { u.xiubi -= amount; u.consume.push({ content, xiubi: -amount, t: now() }); }

// ---------------------------------------------------------------- ranks
function since(date) {
  const d = new Date(); d.setHours(0, 0, 0, 0);
  return { day: d.getTime(), week: now() - 7 * 86400e3, lastweek: now() - 14 * 86400e3, month: now() - 30 * 86400e3 }[date] || 0;
}
function aggregate(list, key, val) {
  const m = new Map();
  for (const g of list) m.set(g[key], (m.get(g[key]) || 0) + val(g));
  return [...m].sort((a, b) => b[1] - a[1]).filter(([id]) => user(id));
}
function rankItem([id, total], i) {
  const u = user(id);
  return { uid: u.uid, userid: u.userid, showid: u.showid, nickname: u.nickname, gender: u.gender, zlevel: u.zlevel,
    vlevel: u.vlevel, hostressLevel: u.hostressLevel, nobleLevel: u.nobleLevel, total, credit: total, num: total,
    order: i + 1, avatar: avatarPath(u) };
}
const received = id => S.giftLog.filter(g => g.to === id).reduce((s, g) => s + g.value, 0);
const spent = u => u.consume.reduce((s, c) => s - c.xiubi, 0);

// ---------------------------------------------------------------- responses
function send(ctx, status, type, body, extra = {}) {
  if (ctx.setCookie) extra['Set-Cookie'] = `PHPSESSID=${ctx.sid}; path=/`;
  ctx.res.writeHead(status, { 'Content-Type': type, ...extra });
  ctx.res.end(body);
}
const json = (ctx, o) => send(ctx, 200, 'application/json; charset=utf-8', JSON.stringify(o));
const xml = (ctx, s) => send(ctx, 200, 'text/xml; charset=utf-8', '<?xml version="1.0" encoding="utf-8"?>' + s);
const text = (ctx, s) => send(ctx, 200, 'text/plain; charset=utf-8', s);
const page = (ctx, title, body) => send(ctx, 200, 'text/html; charset=utf-8',
  `<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>${esc(title)}</title></head>` +
  `<body><h1>${esc(title)}</h1>${body}</body></html>`);
const xmlElems = o => Object.entries(o).map(([k, v]) => `<${k}>${esc(v)}</${k}>`).join('');

// A tiny solid PNG, its colour chosen by kind so placeholders tell apart.
const crcTable = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
const crc32 = b => { let c = 0xffffffff; for (const x of b) c = crcTable[(c ^ x) & 255] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
const pngCache = new Map();
function png(rgb, size = 64) {
  const key = rgb.join();
  if (pngCache.has(key)) return pngCache.get(key);
  const chunk = (type, data) => { const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
    len.writeUInt32BE(data.length); crc.writeUInt32BE(crc32(td)); return Buffer.concat([len, td, crc]); };
  const hdr = Buffer.alloc(13); hdr.writeUInt32BE(size, 0); hdr.writeUInt32BE(size, 4); hdr[8] = 8; hdr[9] = 2;
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill(rgb).flat())]);
  const out = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', hdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
  pngCache.set(key, out);
  return out;
}
function picture(ctx, p) {
  const colour = /avatar/.test(p) ? [90, 140, 220] : /gift|svga/.test(p) ? [240, 150, 40] : /car/.test(p) ? [60, 170, 110]
    : /adv/.test(p) ? [200, 80, 160] : [150, 150, 150];
  send(ctx, 200, 'image/png', png(colour));
}

// ---------------------------------------------------------------- request parsing
function parseForm(str, p, raw) {
  for (const part of str.split('&')) {
    if (!part) continue;
    const i = part.indexOf('='), k = i < 0 ? part : part.slice(0, i), v = i < 0 ? '' : part.slice(i + 1);
    const dec = s => { try { return decodeURIComponent(s.replace(/\+/g, ' ')); } catch (e) { return s; } };
    p[dec(k)] = dec(v); raw[dec(k)] = v;
  }
}
function parseMultipart(buf, boundary, p, files) {
  const sep = Buffer.from('--' + boundary);
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length + 2, next = buf.indexOf(sep, start);
    if (next < 0) break;
    const part = buf.slice(start, next - 2), he = part.indexOf('\r\n\r\n');
    const head = part.slice(0, he).toString(), data = part.slice(he + 4);
    const name = (head.match(/name="([^"]*)"/) || [])[1], filename = (head.match(/filename="([^"]*)"/) || [])[1];
    if (name != null) { if (filename != null) files[name] = { filename, data }; else p[name] = data.toString('utf8'); }
    pos = next;
  }
}
const variants = (ctx, k) => [...new Set([ctx.p[k], ctx.raw[k]].filter(v => v != null))];

// ---------------------------------------------------------------- sessions
function session(ctx) {
  const m = /PHPSESSID=([0-9a-f]+)/.exec(ctx.req.headers.cookie || '');
  if (m && S.sessions.has(m[1])) { ctx.sid = m[1]; ctx.user = user(S.sessions.get(ctx.sid)); }
}
function signIn(ctx, u) {
  ctx.sid = ctx.sid || crypto.randomBytes(12).toString('hex');
  S.sessions.set(ctx.sid, u.userid); ctx.user = u; ctx.setCookie = true;
}
function smsCode(phone) {
  const code = String(100000 + crypto.randomInt(900000));
  S.sms.set(phone, { code, t: now() });
  console.error(`[sms] code ${code} sent to ${phone}`);
  return code;
}
const smsOk = (phone, code) => { const s = S.sms.get(phone); return !!s && s.code === String(code).trim() && now() - s.t < 30 * 60e3; };
const notLogged = { status: 0, message: '您当前未登录' };

// ---------------------------------------------------------------- shapes sent to the app
function roomItem(r) {
  const h = user(r.roomid);
  return { roomID: r.roomid, roomName: r.title, cnum: sockets.online(r.roomid), rolenum: r.rolenum,
    image: `/public/uploads/room/${r.roomid}.png`, level: h.hostressLevel, livestatus: r.livestatus,
    lixianvideo: '/public/video/offline.mp4', property: r.property, locationinfo: r.locationinfo,
    timestr: fmtTime(r.startTime), nickname: h.nickname, showid: h.showid, uid: h.uid };
}
function userItem(u, me) {
  const r = room(u.userid);
  return { userid: u.userid, uid: u.uid, showid: u.showid, nickname: u.nickname, gender: u.gender, zlevel: u.zlevel,
    vlevel: u.vlevel, signature: u.signature, livestatus: r && !r.duoren ? r.livestatus : 0,
    follower: me && me.follows.includes(u.userid) ? 1 : 0, searchtype: 'user' };
}
const fans = u => [...S.users.values()].filter(x => x.follows.includes(u.userid)).length;
function profile(u, me) {
  const r = room(u.userid);
  const top = aggregate(S.giftLog.filter(g => g.to === u.userid), 'from', g => g.value).slice(0, 3);
  return { userid: u.userid, uid: u.uid, showid: String(u.showid), nickname: u.nickname, vip: u.vip, zlevel: u.zlevel,
    vlevel: u.vlevel, hostressLevel: u.hostressLevel, nobleLevel: u.nobleLevel, incomeCredit: received(u.userid),
    spendingCredit: spent(u), flowerCount: 0, location: u.location || 'null', gender: u.gender, fansnum: fans(u),
    follownum: u.follows.length, xiubi: u.xiubi, xiudou: u.xiudou, ishostress: u.ishostress, status: u.hostStatus,
    isadmin: me && me.siteAdmin ? 1 : 0, follower: me && me.follows.includes(u.userid) ? 'yes' : 'no',
    shouhunum: r ? r.guards.length : 0, constellation: S.constellations[u.constellation] || '',
    profession: u.profession || 'null', stature: S.statures[u.stature] || '', signature: u.signature || 'null',
    livestatus: r && !r.duoren ? r.livestatus : 0, posterimg: `/public/uploads/room/${u.userid}.png`,
    rank: top.map(rankItem) };
}
function roomData(r, me) {
  const h = user(r.roomid), u = me || { userid: 0, uid: 0, showid: 0, nickname: '游客', xiubi: 0, xiudou: 0, gender: 1,
    vlevel: 0, zlevel: 0, vip: 0, complete: 3, carID: 0, nobleLevel: 0, follows: [] };
  const guard = r.guards.find(g => g.userid === u.userid);
  const f = { roomtitle: r.title, announcement: r.announcement, announcementLink: '', pchatmsg: '', pchatmsgLink: '',
    property: r.property, pubchatstatus: 1, livestatus: r.livestatus, useraccessinfo: 1, pubchatswitch: 1, songswitch: 1,
    siliaolevel: 0, videonoblelevel: r.videonoblelevel, lixianvideo: '/public/video/offline.mp4',
    serverip: `127.0.0.1:${CHAT_PORT}`, gift_server_addr: `127.0.0.1:${GIFT_PORT}`,
    mobilesendvideo: S.settings.stream, mobileplayervideo: S.settings.stream, jishiprice: r.jishiprice,
    videoquality: 2, hostressuserid: h.userid, hostressuid: h.uid, hostressshowid: h.showid,
    hostressnickname: h.nickname, hostresshostressLevel: h.hostressLevel, hostressnobleLevel: h.nobleLevel,
    watchCredit: r.watchCredit, livetype: r.livetype, mskcredit: r.mskcredit, msktime: r.msktime, videoscalingmode: 0,
    follower: u.follows.includes(h.userid) ? 'yes' : 'no', isssl: 0,
    userID: u.userid, userid: u.userid, showid: u.showid, avatar: avatarPath(u), credit: u.xiubi, xiubi: u.xiubi,
    xiudou: u.xiudou, sex: u.gender, userLevel: u.vlevel, zlevel: u.zlevel, vlevel: u.vlevel, vgroupicon: '',
    zgroupicon: '', vip: u.vip, flower: 0, name: u.nickname, isadmin: adminLevel(r, me) ? 1 : 0,
    adminLevel: u.siteAdmin ? 5 : 0, nobleLevel: u.nobleLevel, complete: u.complete, token: me ? userToken(me) : '',
    carID: u.carID, guard: guard ? guard.type : 0, isjinyan: 0, jinyan: r.muted.includes(u.userid) ? 1 : 0 };
  if (r.duoren) Object.assign(f, { videonumber: 3, hornPrice: r.hornPrice });
  return '<root>' + xmlElems(f) + '</root>';
}
const giftJson = g => ({ id: g.id, name: g.name, top: g.top, price: g.price, pic: g.pic, picAct: g.picAct, richgifturl: g.richgifturl });
// a hidden category (the song-request doll that BaochangDialog sends) is not offered in the gift panel
const giftsXml = () => '<root>' + S.categories.filter(c => !c.hidden).map(c => `<data name="${esc(c.name)}" cid="${c.cid}" top="${c.top}">` +
  c.gifts.map(g => `<item top="${g.top}" name="${esc(g.name)}" id="${g.id}" price="${g.price}" pic="${g.pic}" picAct="${g.picAct}" richgifturl="${g.richgifturl}"/>`).join('') +
  '</data>').join('') + '</root>';

// Splits a red packet of `money` into `n` parts of at least 1 that add up to it.
function splitMoney(money, n) {
  const parts = [];
  let left = money;
  for (let i = n; i > 1; i--) {
    const v = Math.min(1 + crypto.randomInt(Math.max(1, Math.floor(2 * left / i) - 1)), left - (i - 1));
    parts.push(v);
    left -= v;
  }
  return [...parts, left];
}

// ---------------------------------------------------------------- routes (path -> handler; keys lowercase)
const R = {};
const route = (paths, fn) => paths.split(' ').forEach(p => { R[p.toLowerCase()] = fn; });
const needUser = fn => ctx => ctx.user ? fn(ctx, ctx.user) : json(ctx, notLogged);

// accounts
route('/mobile/appinterface/dologin.html /mobile/appinterface/dologin', ctx => {
  const name = ctx.p.login_name || '';
  const u = [...S.users.values()].find(x => x.username === name || x.phone === name || String(x.userid) === name);
  const pwds = variants(ctx, 'pwd');
  const signed = pwds.some(pw => variants(ctx, 'verify').includes(md5(`SIGN_SALT_PLACEHOLDER|${name}|${pw}`)));
  if (!signed) return json(ctx, { code: '001008', info: '登录校验失败' });
  if (!u || !pwds.includes(u.password)) return json(ctx, { code: '001007', info: '用户名或密码错误' });
  signIn(ctx, u);
  json(ctx, { code: '000000', info: '登录成功', userId: String(u.userid), userName: u.username,
    user: { userid: u.userid, nickname: u.nickname, nobleLevel: u.nobleLevel, groupid: u.siteAdmin ? 1 : 0, token: userToken(u) } });
});
// QQ sign-in is not available here: always refused.
route('/mobile/appinterface/appqqlogin', ctx => json(ctx, { status: 0, message: 'QQ登录暂不可用' }));
route('/index/sms/send', ctx => {
  const phone = (ctx.p.phone || '').trim();
  if (!/^1\d{10}$/.test(phone)) return json(ctx, { status: 0, message: '手机号码格式不正确' });
  smsCode(phone);
  // the code goes out in a session (the app keeps its cookie) that registering then signs in
  if (!ctx.sid) { ctx.sid = crypto.randomBytes(12).toString('hex'); S.sessions.set(ctx.sid, 0); ctx.setCookie = true; }
  json(ctx, { status: 1, message: '验证码已发送' });
});
route('/mobile/appinterface/doregshiming', ctx => {
  const phone = (ctx.p.phone || '').trim(), pwds = variants(ctx, 'pwd'), pwd = ctx.p.pwd || '';
  if (!pwds.some(pw => variants(ctx, 'verify').includes(md5(`YOUR_VERIFY_SALT|${phone}|${pw}`))))
    return json(ctx, { code: '001008', info: '注册校验失败' });
  if (!smsOk(phone, ctx.p.sms_code || '')) return json(ctx, { code: '001001', info: '短信验证码错误' });
  if ([...S.users.values()].some(x => x.username === phone || x.phone === phone)) return json(ctx, { code: '001002', info: '该手机号已注册' });
  if (pwd.length < 6) return json(ctx, { code: '001003', info: '密码长度不能少于6位' });
  S.sms.delete(phone);
  const u = addUser({ userid: S.nextUser++, username: phone, phone, password: pwd, nickname: '用户' + phone.slice(-4) });
  signIn(ctx, u);
  json(ctx, { code: '000000', info: '注册成功', userName: u.username, userId: String(u.userid) });
});
route('/index/passport/sendemail', ctx => {
  const phone = (ctx.p.phone || '').trim();
  if (![...S.users.values()].some(x => x.username === phone || x.phone === phone)) return json(ctx, { status: 0, message: '该手机号未注册' });
  smsCode(phone);
  json(ctx, { status: 1, message: '验证码已发送到您的手机' });
});
route('/index/passport/setzhaohuipassword', ctx => {
  const phone = (ctx.p.phone || '').trim(), pwd = ctx.p.pwd || '';
  const u = [...S.users.values()].find(x => x.username === phone || x.phone === phone);
  if (!u) return json(ctx, { status: 0, message: '该手机号未注册' });
  if (!smsOk(phone, ctx.p.yanzhenma || '')) return json(ctx, { status: 0, message: '验证码错误' });
  if (pwd.length < 6 || pwd !== ctx.p.surepwd) return json(ctx, { status: 0, message: '两次输入的密码不一致或过短' });
  S.sms.delete(phone); u.password = pwd;
  json(ctx, { status: 1, message: '密码重置成功，请使用新密码登录' });
});
route('/index/user/modifypassword', needUser((ctx, u) => {
  if (!variants(ctx, 'oldpwd').includes(u.password)) return json(ctx, { status: '0001', message: '原密码错误' });
  const pwd = ctx.p.newpwd || '';
  if (pwd.length < 6 || pwd !== ctx.p.newconfirmpwd) return json(ctx, { status: '0002', message: '新密码不一致或过短' });
  u.password = pwd;
  json(ctx, { status: '0000', message: '密码修改成功' });
}));

// hall, search, ranks, update
route('/index/mobileapp/mainhall', ctx => {
  const all = [...S.rooms.values()], single = all.filter(r => !r.duoren), duo = all.filter(r => r.duoren);
  const live = single.slice().sort((a, b) => b.livestatus - a.livestatus), type = ctx.p.type || '', cid = +ctx.p.cid || 0;
  let list = live;
  if (type === 'duocate') list = duo.filter(r => r.cid === cid);
  // shouchang: the multi-person rooms the user keeps (followed page, which opens them in RoomActivity)
  else if (type === 'shouchang') { const u = user(ctx.p.userid) || ctx.user; list = u ? duo.filter(r => u.follows.includes(r.roomid)) : []; }
  json(ctx, [live.filter(r => r.livestatus).map(roomItem), duo.map(roomItem), list.map(roomItem)]);
});
route('/index/show/getappadv', ctx => json(ctx, S.ads.map(a => ({ image: `/public/uploads/adv/${a.id}.png`, url: a.url }))));
route('/index/mobileapp/getinitsearchdata', ctx => json(ctx, [
  [...S.rooms.values()].filter(r => !r.duoren && r.livestatus).map(roomItem), { title: '今日推荐' },
  ...[...S.users.values()].filter(u => u.ishostress).map(u => userItem(u, ctx.user))]));
route('/index/mobileapp/search', ctx => {
  const q = (ctx.p.content || '').trim();
  if (!q) return json(ctx, []);
  const rooms = [...S.rooms.values()].filter(r => r.duoren && r.title.includes(q)).map(r => ({ ...roomItem(r), searchtype: 'room' }));
  const users = [...S.users.values()].filter(u => u.nickname.includes(q) || String(u.showid) === q || String(u.userid) === q);
  json(ctx, [...rooms, ...users.map(u => userItem(u, ctx.user))]);
});
route('/desktop/rank/getajaxrank', ctx => {
  const logs = S.giftLog.filter(g => g.t >= since(ctx.p.date) && (ctx.p.date !== 'lastweek' || g.t < since('week')));
  if (ctx.p.type === 'gifts') {
    return json(ctx, [...S.gifts.values()].map(g => ({ gift: { id: g.id, name: g.name, pic: g.pic },
      hostress: aggregate(logs.filter(l => l.giftid === g.id), 'to', l => l.num).slice(0, 3).map(([id, n]) => {
        const u = user(id);
        return { uid: u.uid, userid: u.userid, showid: u.showid, nickname: u.nickname, hostressLevel: u.hostressLevel, shuliang: n, gender: u.gender };
      }) })).filter(x => x.hostress.length));
  }
  const [key, val] = { richRank: ['from', g => g.value], rqRank: ['to', g => g.num] }[ctx.p.type] || ['to', g => g.value];
  json(ctx, aggregate(logs, key, val).slice(0, 50).map(rankItem));
});
route('/mobile/appinterface/richrank', ctx => {
  const date = { 1: 'day', 2: 'week', 3: 'month' }[ctx.p.type];
  json(ctx, aggregate(S.giftLog.filter(g => g.to === +ctx.p.userid && g.t >= since(date)), 'from', g => g.value).map(rankItem));
});
route('/index/room/getroomrank', ctx => {
  const logs = S.giftLog.filter(g => g.roomid === +ctx.p.roomid && g.t >= since('day'));
  json(ctx, aggregate(logs, String(ctx.p.type) === '1' ? 'to' : 'from', g => g.value).map(rankItem));
});
route('/index/mobileapp/getversioninfo', ctx => json(ctx, { versioncode: S.settings.versioncode, isupdate: S.settings.isupdate, app_download_url: S.settings.app_download_url }));
route('/index/show/getcars', ctx => json(ctx, S.cars.map(c => ({ carID: c.id, carName: c.name, carSwf: `/public/static/cars/${c.id}.swf` }))));
route('/index/updater/ishostress', ctx => {
  const u = user(ctx.p.userid) || ctx.user;
  json(ctx, u ? { ishostress: u.ishostress, status: u.hostStatus, showid: u.showid, nickname: u.nickname } : { ishostress: 0, status: 0, showid: 0, nickname: '' });
});

// rooms
route('/mobile/appinterface/checkjoinroom', ctx => {
  const id = +ctx.p.roomid, r = room(id) || (ctx.user && ctx.user.userid === id && ctx.user.ishostress ? addRoom({ roomid: id, title: ctx.user.nickname + '的直播间', livestatus: 0 }) : null);
  if (!r) return json(ctx, { code: '001002', info: '房间不存在' });
  if (ctx.user && (r.kicked[ctx.user.userid] || 0) > now()) return json(ctx, { code: '001003', info: '您已被踢出该房间，请稍后再来' });
  json(ctx, { code: '000000', info: 'ok' });
});
route('/index/mobileapp/getroomdata', ctx => {
  const id = +ctx.p.roomid, me = ctx.user;
  const r = room(id) || (me && me.userid === id && me.ishostress ? addRoom({ roomid: id, title: me.nickname + '的直播间', livestatus: 0 }) : null);
  if (!r) return xml(ctx, '<root><error>房间不存在</error></root>');
  xml(ctx, roomData(r, me));
});
route('/index/show/joinpwdroom', ctx => {
  const r = room(ctx.p.roomid), ok = r && variants(ctx, 'pwd').includes(r.password);
  xml(ctx, '<root>' + xmlElems({ result: ok ? 1 : 0, tishi: ok ? '密码正确' : '房间密码错误' }) + '</root>');
});
route('/index/show/fufeiroom', ctx => {
  const u = ctx.user, r = room(ctx.p.hostressid);
  if (!u) return xml(ctx, '<root>' + xmlElems({ result: 0, tishi: '您当前未登录', credit: 0 }) + '</root>');
  if (!r) return xml(ctx, '<root>' + xmlElems({ result: 0, tishi: '房间不存在', credit: u.xiubi }) + '</root>');
  if (!u.paidRooms.includes(r.roomid)) {
    if (u.xiubi < r.watchCredit) return xml(ctx, '<root>' + xmlElems({ result: 0, tishi: '您的余额不足，请先充值', credit: u.xiubi }) + '</root>');
    spend(u, r.watchCredit, '付费房间观看'); user(r.roomid).xiudou += r.watchCredit; u.paidRooms.push(r.roomid);
  }
  xml(ctx, '<root>' + xmlElems({ result: 1, tishi: '扣费成功', credit: u.xiubi }) + '</root>');
});
route('/index/show/credit', ctx => {
  const u = ctx.user, r = room(ctx.p.touid);
  if (!u || !r) return xml(ctx, '<root result="0" xiubi="0"/>');
  if (u.xiubi < r.jishiprice) return xml(ctx, `<root result="1" xiubi="${u.xiubi}"/>`);
  spend(u, r.jishiprice, '计时房间扣费'); user(r.roomid).xiudou += r.jishiprice;
  xml(ctx, `<root result="2" xiubi="${u.xiubi}"/>`);
});
route('/index/show/follow', needUser((ctx, u) => {
  const id = +ctx.p.fuid, op = ctx.p.op === 'del' ? 'del' : 'add';
  if (!user(id) || id === u.userid) return json(ctx, { status: 0, op, message: '关注失败' });
  u.follows = u.follows.filter(x => x !== id);
  if (op === 'add') u.follows.push(id);
  json(ctx, { status: 1, op, message: op === 'add' ? '关注成功' : '已取消关注' });
}));
route('/index/show/doact', needUser((ctx, u) => {
  const r = room(ctx.p.roomid), id = +ctx.p.adminid;
  if (!r || !user(id)) return json(ctx, { status: 0, message: '房间或用户不存在' });
  if (adminLevel(r, u) < 2) return json(ctx, { status: 0, message: '您没有权限设置房管' });
  r.admins = r.admins.filter(x => x !== id);
  if (ctx.p.action === 'addadmin') r.admins.push(id);
  json(ctx, ctx.p.action === 'addadmin' ? { status: 1, type: 'add', message: '设置房管成功' } : { status: 1, type: 'del', message: '已取消房管' });
}));
// mute / kick by HTTP; the app ignores the answer
function adminAct(ctx, fn) {
  const r = room(ctx.p.roomid), target = user(ctx.p.userid);
  if (!ctx.user || !r || !target || variants(ctx, 'token').every(t => t !== md5(`YOUR_TOKEN_SALT|${ctx.p.userid}|${ctx.p.roomid}`))
    || adminLevel(r, ctx.user) <= adminLevel(r, target)) return json(ctx, { status: 0, message: '操作失败' });
  fn(r, target.userid);
  json(ctx, { status: 1, message: '操作成功' });
}
route('/index/show/cjinyan', ctx => adminAct(ctx, (r, id) => {
  r.muted = r.muted.filter(x => x !== id);
  if (ctx.p.type === 'jinyan') r.muted.push(id);
}));
route('/index/show/tiuser', ctx => adminAct(ctx, (r, id) => { r.kicked[id] = now() + 5 * 60e3; }));
route('/index/show/moreuserinfo', ctx => {
  const u = user(ctx.p.userid), r = room(ctx.p.roomid);
  if (!u) return text(ctx, 'error');
  const p = profile(u, ctx.user);
  json(ctx, { ...p, isadmin: adminLevel(r, ctx.user), toisadmin: adminLevel(r, u), ...(u.siteAdmin ? { adminLevel: 5 } : {}) });
});
// viewing history: the hosts of the rooms visited, by user id
route('/mobile/appinterface/history', ctx => json(ctx, (ctx.p.userids || '').split(',').map(user).filter(Boolean).map(u => {
  const r = room(u.userid);
  return { id: u.userid, uid: u.uid, nickname: u.nickname, gender: u.gender, hostressLevel: u.hostressLevel, showid: u.showid,
    livestatus: r && !r.duoren ? r.livestatus : 0, signature: u.signature, posterimg: `/public/uploads/room/${u.userid}.png` };
})));
route('/index/show/userinfohome', ctx => {
  const u = user(ctx.p.userid) || ctx.user;
  u ? json(ctx, profile(u, ctx.user)) : text(ctx, 'error');
});

// gifts, guards, red packets, games
route('/index/show/getgifts', ctx => xml(ctx, giftsXml()));
route('/index/show/getbeibao', needUser((ctx, u) => json(ctx, { status: 1,
  data: Object.entries(u.backpack).filter(([, n]) => n > 0).map(([id, n]) => ({ ...giftJson(S.gifts.get(+id)), giftnum: n })) })));
route('/index/show/getguardprice', ctx => json(ctx, { gold_guard_price: S.settings.gold_guard_price, yin_guard_price: S.settings.yin_guard_price }));
route('/index/show/buyguard', needUser((ctx, u) => {
  const r = room(ctx.p.roomid), type = +ctx.p.type === 2 ? 2 : 1, num = Math.max(1, +ctx.p.num || 1);
  const cost = (type === 2 ? S.settings.gold_guard_price : S.settings.yin_guard_price) * num;
  if (!r) return json(ctx, { status: 0, message: '房间不存在' });
  if (u.xiubi < cost) return json(ctx, { status: 3, message: '您的余额不足，是否前往充值？' });
  spend(u, cost, type === 2 ? '开通金守护' : '开通银守护'); user(r.roomid).xiudou += cost;
  r.guards = r.guards.filter(g => g.userid !== u.userid);
  r.guards.push({ userid: u.userid, type, until: now() + num * 30 * 86400e3 });
  json(ctx, { status: 1, message: '守护开通成功' });
}));
// GuardAdapter reads shouhutype 2 as silver and any other as gold (buyguard's type is 2 for gold, 1 for silver)
route('/index/show/getshouhu', ctx => {
  const r = room(ctx.p.roomid);
  json(ctx, (r ? r.guards : []).map(g => { const u = user(g.userid); return { uid: u.uid, nickname: u.nickname, nobleLevel: u.nobleLevel, shouhutype: g.type === 2 ? 1 : 2 }; }));
});
route('/index/hongbao/sendhongbao', ctx => {
  const u = ctx.user, type = +ctx.p.type === 2 ? 2 : 1, money = Math.floor(+ctx.p.money || 0), number = Math.floor(+ctx.p.number || 0);
  if (!u) return json(ctx, notLogged);
  if (ctx.p.token !== md5(`${ctx.p.userid}|${ctx.p.type}|${ctx.p.money}|${ctx.p.number}|YOUR_TOKEN_SALT`)) return json(ctx, { status: 0, message: '红包校验失败' });
  if (number < 1 || number > 50 || money < number) return json(ctx, { status: 0, message: '红包金额或个数不正确' });
  if (type === 2 && !(ctx.p.kouling || '').trim()) return json(ctx, { status: 0, message: '请输入红包口令' });
  if (u.xiubi < money) return json(ctx, { status: 0, message: '您的余额不足，请先充值' });
  spend(u, money, '发红包');
  const hb = { id: S.nextId++, from: u.userid, roomid: +ctx.p.roomid, roomtype: +ctx.p.roomtype || 0, type,
    kouling: type === 2 ? ctx.p.kouling.trim() : '', total: money, parts: splitMoney(money, number), grabbed: [], t: now() };
  S.hongbaos.set(hb.id, hb);
  json(ctx, { status: 1, hongbao: money, hongbaoid: hb.id, message: '红包发送成功', xiubi: u.xiubi, hongbaonum: number, hbtype: type, kouling: hb.kouling });
});
const canGrab = (hb, u) => hb && u && hb.grabbed.length < hb.parts.length && !hb.grabbed.some(g => g.userid === u.userid);
route('/index/hongbao/check', ctx => {
  const hb = S.hongbaos.get(+ctx.p.hongbaoid);
  json(ctx, { status: canGrab(hb, ctx.user) ? 1 : 0, hongbaoid: +ctx.p.hongbaoid || 0 });
});
route('/index/hongbao/openhongbao', needUser((ctx, u) => {
  const id = +ctx.p.hongbaoid, hb = S.hongbaos.get(id);
  if (ctx.p.token !== md5(`${ctx.p.hongbaoid}|${ctx.p.r}|YOUR_TOKEN_SALT`)) return json(ctx, { status: 0, hongbaoid: id, message: '红包校验失败' });
  if (!canGrab(hb, u)) return json(ctx, { status: 0, hongbaoid: id, message: '红包已抢完' });
  if (hb.type === 2 && (ctx.p.kouling || '').trim() !== hb.kouling) return json(ctx, { status: 0, hongbaoid: id, message: '口令错误' });
  const amount = hb.parts[hb.grabbed.length];
  hb.grabbed.push({ userid: u.userid, amount, t: now() }); u.xiubi += amount;
  json(ctx, { status: 1, hongbaoid: id, xiubi: amount });
}));
route('/index/hongbao/hongbaolist', ctx => {
  const hb = S.hongbaos.get(+ctx.p.hongbaoid);
  if (!hb) return json(ctx, { status: 0, message: '红包不存在' });
  const s = user(hb.from);
  json(ctx, { status: 1, data: { hongbaoid: hb.id, number: hb.parts.length, ylnum: hb.grabbed.length, nickname: s.nickname,
    avatar: avatarPath(s), hongbaoTishi: `共${hb.total}钻石`, list: hb.grabbed.map(g => { const u = user(g.userid);
      return { uid: u.uid, nickname: u.nickname, showid: u.showid, xiubi: g.amount, dateline: unix(g.t) }; }) } });
});
// HongbaoRecordAdapter shows syNum as the count taken; a tap opens the packet as the chat's "hongbao" message does (hbtype, kouling)
route('/index/hongbao/gethongbaolist', ctx => json(ctx, [...S.hongbaos.values()].filter(h => h.roomid === +ctx.p.roomid).reverse()
  .map(h => { const s = user(h.from); return { hongbaoid: h.id, nickname: s.nickname, showid: s.showid, num: h.parts.length, syNum: h.grabbed.length,
    hbtype: h.type, kouling: h.kouling, dateline: unix(h.t) }; })));
route('/index/game/getgames', ctx => json(ctx, S.games.map(g => ({ url: `/game/${g.id}`, gamename: g.gamename, width: g.width, height: g.height, image: `/public/static/images/game/${g.id}.png` }))));

// recharge: orders are recorded and never reported paid
route('/mobile/payapp/getappinfo', needUser((ctx, u) => json(ctx, { status: 1, diamonds: S.settings.diamonds,
  channels: [{ type: 'alipay', name: '支付宝' }, { type: 'weixin', name: '微信支付' }], xiubi: u.xiubi,
  recharge_ratio: S.settings.recharge_ratio, agents: S.agents, guanfang_qq: S.settings.guanfang_qq,
  orderid: `${Date.now()}${u.userid}` })));
function order(ctx, u) {
  const fee = +ctx.p.ordtotal_fee || 0, o = { orderid: ctx.p.trade_no || String(Date.now()), userid: u.userid, ordfee: fee,
    type: ctx.p.type || 'alipay', ordxiubi: fee * S.settings.recharge_ratio, ordstatus: 0, t: now() };
  S.orders.push(o);
  return o;
}
route('/mobile/payapp/doalipay', needUser((ctx, u) => { const o = order(ctx, u);
  text(ctx, `app_id=stub&method=alipay.trade.app.pay&out_trade_no=${o.orderid}&total_amount=${o.ordfee}&sign=stub`); }));
route('/mobile/payapp/doweixin', needUser((ctx, u) => { const o = order(ctx, u);
  json(ctx, { status: 1, appid: 'stub', partnerid: 'stub', prepayid: 'stub' + o.orderid, noncestr: md5(o.orderid).slice(0, 16),
    timestamp: String(unix()), package: 'Sign=WXPay', sign: md5('weixin|' + o.orderid) }); }));
route('/index/pay/checkorder', ctx => json(ctx, { status: 0, xiubi: String(ctx.user ? ctx.user.xiubi : 0), message: '订单未支付' }));

// live
route('/index/show/createroom', needUser((ctx, u) => {
  if (!u.ishostress) return text(ctx, 'status=0&message=您还不是主播');
  const r = room(u.userid) || addRoom({ roomid: u.userid });
  Object.assign(r, { title: ctx.p.title || u.nickname + '的直播间', property: ctx.p.pro === undefined ? 1 : +ctx.p.pro || 0, password: ctx.p.pwd || '',
    mskcredit: +ctx.p.mskcredit || r.mskcredit, msktime: +ctx.p.msktime || r.msktime, livetype: +ctx.p.livetype || 1,
    locationinfo: ctx.p.locationinfo || '0,0', livestatus: 1, startTime: now(), startXiudou: u.xiudou });
  text(ctx, 'status=1');
}));
route('/index/updater/livefinish', ctx => {
  const u = user(ctx.p.userid) || ctx.user, r = u && room(u.userid);
  if (!r) return json(ctx, { time: 0, midou: 0 });
  if (r.livestatus) { r.livestatus = 0; r.endTime = now(); }
  json(ctx, { time: Math.round(((r.endTime || now()) - r.startTime) / 60e3), midou: u.xiudou - r.startXiudou });
});

// mine
const SAVE = { nickname: 'nickname', signature: 'signature', professional: 'profession', location: 'location' };
route('/index/mobileapp/saveuserinfo', needUser((ctx, u) => {
  const type = ctx.p.type, data = (ctx.p.data || '').trim();
  if (SAVE[type]) {
    if (type === 'nickname' && !data) return json(ctx, { status: 0, message: '昵称不能为空' });
    u[SAVE[type]] = data;
  } else if (type === 'gender') u.gender = +data === 2 ? 2 : 1;
  else if (type === 'constellation' || type === 'stature') {
    const list = type === 'stature' ? S.statures : S.constellations;
    if (!(+data >= 0 && +data < list.length)) return json(ctx, { status: 0, message: '参数错误' });
    u[type] = +data;
  } else return json(ctx, { status: 0, message: '参数错误' });
  json(ctx, { status: 1, message: '保存成功' });
}));
route('/index/mobileapp/uploadavatar', ctx => {
  const f = ctx.files.avatar;
  if (!ctx.user || !f || !f.data.length) return text(ctx, '0');
  ctx.user.avatar = f.data;
  text(ctx, '1');
});
route('/uc_server/avatar.php', ctx => {
  const u = user(ctx.p.uid);
  if (u && u.avatar) return send(ctx, 200, 'image/jpeg', u.avatar);
  picture(ctx, 'avatar');
});
route('/index/mobileapp/getmymidoudata', needUser((ctx, u) => {
  const inc = S.giftLog.filter(g => g.to === u.userid);
  json(ctx, { status: 1, xiudou: u.xiudou, jinrishouyi: inc.filter(g => g.t >= since('day')).reduce((s, g) => s + g.value, 0), leijishouyi: received(u.userid) });
}));
route('/index/mobileapp/exchange', needUser((ctx, u) => {
  const n = Math.floor(+ctx.p.pwealth || 0);
  if (n <= 0 || n > u.xiudou) return json(ctx, { status: 0, message: '兑换数量不正确' });
  u.xiudou -= n; u.xiubi += Math.floor(n * S.settings.exchange_rate);
  json(ctx, { status: 1, message: '兑换成功', xiubi: u.xiubi, xiudou: u.xiudou });
}));
route('/index/mobileapp/getwithdrawalsdata', needUser((ctx, u) => json(ctx, { status: 1, recharge_ratio: S.settings.recharge_ratio, xiudou: u.xiudou })));
route('/index/mobileapp/processwithdrawals', needUser((ctx, u) => {
  const n = Math.floor(+ctx.p.wealth_gold || 0);
  if (n < S.settings.recharge_ratio || n > u.xiudou) return json(ctx, { status: 0, message: '提现数量不正确' });
  u.xiudou -= n; u.withdrawals.push({ txrmb: Math.floor(n / S.settings.recharge_ratio), txstatus: 0, t: now() });
  json(ctx, { status: 1, message: '提现申请已提交，请等待审核' });
}));
route('/index/connactme/addmobileconnactme', ctx => {
  if (!(ctx.p.content || '').trim()) return json(ctx, { status: 0, message: '内容不能为空' });
  S.feedback.push({ ...ctx.p, userid: ctx.user ? ctx.user.userid : 0, t: now() });
  json(ctx, { status: 1, message: '感谢您的反馈' });
});
// bills: time=1..6 is today, yesterday, this week, this month, last month, all (BillActivity's R.array.bill_times);
// the latest 50 records, newest first
function billWindow(time) {
  const d = new Date(); d.setHours(0, 0, 0, 0);
  const today = d.getTime(), week = today - ((d.getDay() + 6) % 7) * 86400e3;
  const month = new Date(d.getFullYear(), d.getMonth(), 1).getTime(), lastMonth = new Date(d.getFullYear(), d.getMonth() - 1, 1).getTime();
  return { 1: [today, Infinity], 2: [today - 86400e3, today], 3: [week, Infinity], 4: [month, Infinity], 5: [lastMonth, month] }[time] || [0, Infinity];
}
const bills = (list, p) => { const [from, to] = billWindow(+p.time); return list.filter(x => x.t >= from && x.t < to).slice(-50).reverse(); };
const giftRec = (g, other) => ({ name: g.name, num: g.num, nickname: (user(other) || {}).nickname || '', dateline: fmtTime(g.t), value: g.value });
route('/index/mobileapp/sendgift', needUser((ctx, u) => json(ctx, bills(S.giftLog.filter(g => g.from === u.userid), ctx.p).map(g => giftRec(g, g.to)))));
route('/index/mobileapp/receivegift', needUser((ctx, u) => json(ctx, bills(S.giftLog.filter(g => g.to === u.userid), ctx.p).map(g => giftRec(g, g.from)))));
route('/index/mobileapp/detailcon', needUser((ctx, u) => json(ctx, bills(u.consume, ctx.p).map(c => ({ content: c.content, xiubi: c.xiubi, addtime: String(unix(c.t)) })))));
route('/index/mobileapp/rechargerecord', needUser((ctx, u) => json(ctx, bills(S.orders.filter(o => o.userid === u.userid), ctx.p)
  .map(o => ({ orderid: o.orderid, ordfee: o.ordfee, type: o.type, ordxiubi: o.ordxiubi, ordstatus: o.ordstatus, dateline: fmtTime(o.t) })))));
route('/index/mobileapp/withdrawals', needUser((ctx, u) => json(ctx, bills(u.withdrawals, {}).map(w => ({ txrmb: w.txrmb, txstatus: w.txstatus, dateline: String(unix(w.t)) })))));
// shop
route('/index/shop/getallcars', ctx => {
  const u = ctx.user, car = (c, cat) => ({ type: 0, carID: c.id, carName: c.name, carPrice: c.price, carImage: `/public/static/cars/${c.id}.png`, categoryID: cat });
  const own = u ? S.cars.filter(c => u.cars.includes(c.id)) : [];
  json(ctx, [{ type: 1, categoryName: '座驾商城' }, ...S.cars.filter(c => !own.includes(c)).map(c => car(c, 1)),
    ...(own.length ? [{ type: 1, categoryName: '我的座驾' }, ...own.map(c => car(c, 2))] : [])]);
});
route('/index/shop/buycar', needUser((ctx, u) => {
  const c = S.cars.find(x => x.id === +ctx.p.carid);
  if (!c) return json(ctx, { status: '0002', message: '座驾不存在' });
  if (u.cars.includes(c.id)) return json(ctx, { status: '0003', message: '您已拥有该座驾' });
  if (u.xiubi < c.price) return json(ctx, { status: '0001', message: '您的余额不足，请先充值' });
  spend(u, c.price, '购买座驾' + c.name); u.cars.push(c.id); u.carID = c.id;
  json(ctx, { status: '0000', message: '购买成功' });
}));
route('/index/shop/getvipprice', ctx => json(ctx, { price: S.settings.vip_price[ctx.p.id] || S.settings.vip_price[1] }));
route('/index/shop/buyvip', needUser((ctx, u) => {
  const type = +ctx.p.type === 2 ? 2 : 1, price = S.settings.vip_price[type];
  if (u.xiubi < price) return json(ctx, { status: '0001', message: '您的余额不足，请先充值' });
  spend(u, price, type === 2 ? '购买至尊VIP' : '购买VIP'); u.vip = type === 2 || u.vip === 2 ? 2 : 3;
  json(ctx, { status: '0000', message: '购买成功' });
}));
route('/index/shop/getmobileprettyuid', ctx => {
  const u = ctx.user, own = u ? u.prettyIds : [];
  json(ctx, [{ type: 1, name: '靓号商城' }, ...S.prettyIds.filter(x => !S.prettyOwned.has(x.showid)).map(x => ({ type: 0, showid: x.showid, price: x.price })),
    { type: 2, name: '我的靓号', num: own.length }, ...own.map(id => ({ type: 3, showid: id }))]);
});
route('/index/shop/buyprettyuid', needUser((ctx, u) => {
  const x = S.prettyIds.find(p => p.showid === +ctx.p.showid);
  if (!x || S.prettyOwned.has(x.showid)) return json(ctx, { status: '0002', message: '该靓号不可购买' });
  if (u.xiubi < x.price) return json(ctx, { status: '0001', message: '您的余额不足，请先充值' });
  spend(u, x.price, '购买靓号' + x.showid); u.prettyIds.push(x.showid); S.prettyOwned.add(x.showid); u.showid = x.showid;
  json(ctx, { status: '0000', message: '购买成功' });
}));
route('/index/user/applylianghao', needUser((ctx, u) => {
  const id = +ctx.p.showid;
  if (!u.prettyIds.includes(id)) return json(ctx, { status: '0002', message: '您没有该靓号' });
  u.showid = id;
  json(ctx, { status: '0000', message: '靓号已启用' });
}));
// host application
route('/index/apply/getsigninfo', needUser((ctx, u) => { const a = u.apply || {};
  json(ctx, { username: u.username, name: a.real_name || 'null', phone: a.tel || u.phone || 'null', email: 'null', sfz: a.sfz || 'null',
    qq: 'null', bank: a.bank || 'null', kaihudi: a.bank_location || 'null', bankcard: a.bank_id || 'null',
    kaihuname: a.bank_user_name || 'null', agentid: +a.broker || 0, tfamilyid: +a.familyid || 0, status: u.hostStatus,
    agents: S.agents, familys: S.familys }); }));
route('/index/apply/save', needUser((ctx, u) => {
  const missing = ['image1', 'image2', 'image3'].filter(k => !ctx.files[k] || !ctx.files[k].data.length);
  if (missing.length) return json(ctx, { status: '0001', message: '请上传身份证正反面和海报' });
  if (!(ctx.p.real_name || '').trim() || !(ctx.p.sfz || '').trim()) return json(ctx, { status: '0002', message: '请填写真实姓名和身份证号' });
  u.apply = { ...ctx.p, images: ['image1', 'image2', 'image3'].map(k => ctx.files[k].data.length) }; u.hostStatus = 1;
  json(ctx, { status: '0000', message: '申请已提交，请等待审核' });
}));

// pages
const NOTICES = { 15: '直播服务协议', 16: '用户注册协议', 31: '关于我们', 32: '隐私条款' };
function pages(ctx, p) {
  let m;
  if ((m = /^\/mobile\/notice\/view\/id\/(\d+)\.html$/.exec(p))) return page(ctx, NOTICES[m[1]] || '公告', `<p>${esc(NOTICES[m[1]] || '公告')}（示例文本）。</p>`);
  if (p === '/mobile/help.html') return page(ctx, '帮助', '<p>常见问题与帮助（示例文本）。</p>');
  if (p.startsWith('/mobile/huodong/')) return page(ctx, '活动', '<p>活动页面（示例文本）。</p>');
  if ((m = /^\/game\/(\d+)$/.exec(p))) { const g = S.games.find(x => x.id === +m[1]); return g ? page(ctx, g.gamename, `<p>${esc(g.gamename)}：游戏页面（示例）。</p>`) : null; }
  if ((m = /^\/mobile\/(\d+)$/.exec(p)) || (m = /^\/(\d+)$/.exec(p))) {
    const u = user(m[1]) || [...S.users.values()].find(x => x.showid === +m[1]);
    return u ? page(ctx, u.nickname, `<p>ID: ${u.showid}</p><p>${esc(u.signature)}</p>`) : null;
  }
  if (/\.(apk)$/.test(p)) return send(ctx, 200, 'application/vnd.android.package-archive', Buffer.from('PK\u0003\u0004 stub apk\n'));
  if (/\.(mp4|flv)$/.test(p)) return send(ctx, 200, 'video/mp4', Buffer.alloc(64));
  if (/\.(png|jpe?g|gif|svga|swf|webp)$/.test(p)) return picture(ctx, p);
  return null;
}

// test-only paths
route('/__stub/sms', ctx => { const s = S.sms.get((ctx.p.phone || '').trim()); json(ctx, s ? { phone: ctx.p.phone, code: s.code } : { phone: ctx.p.phone, code: null }); });
route('/__stub/reset', ctx => { load(); sockets.reset(); json(ctx, { status: 1 }); });
route('/__stub/version', ctx => {
  for (const k of ['versioncode', 'isupdate']) if (ctx.p[k] !== undefined) S.settings[k] = +ctx.p[k];
  if (ctx.p.app_download_url) S.settings.app_download_url = ctx.p.app_download_url;
  json(ctx, { versioncode: S.settings.versioncode, isupdate: S.settings.isupdate, app_download_url: S.settings.app_download_url });
});
route('/__stub/user', ctx => {
  const u = user(ctx.p.userid);
  if (!u) return json(ctx, { status: 0 });
  for (const k of ['xiubi', 'xiudou', 'vip', 'vlevel', 'zlevel', 'ishostress', 'hostStatus', 'complete', 'siteAdmin', 'nobleLevel'])
    if (ctx.p[k] !== undefined) u[k] = +ctx.p[k];
  const { avatar, password, ...rest } = u;
  json(ctx, { ...rest, avatar: !!avatar });
});
route('/__stub/room', ctx => {
  const r = room(ctx.p.roomid);
  if (!r) return json(ctx, { status: 0 });
  for (const k of ['property', 'livestatus', 'watchCredit', 'jishiprice', 'videonoblelevel', 'mskcredit']) if (ctx.p[k] !== undefined) r[k] = +ctx.p[k];
  if (ctx.p.password !== undefined) r.password = ctx.p.password;
  json(ctx, { ...r, online: sockets.members(r.roomid), mics: sockets.mics(r.roomid) });
});
route('/__stub/hongbao', ctx => { const h = S.hongbaos.get(+ctx.p.hongbaoid); json(ctx, h || { status: 0 }); });
route('/__stub/state', ctx => json(ctx, { gifts: S.giftLog, orders: S.orders, feedback: S.feedback,
  hongbaos: [...S.hongbaos.values()], sessions: S.sessions.size }));

// ---------------------------------------------------------------- server
async function handle(req, res) {
  const chunks = [];
  for await (const c of req) chunks.push(c);
  const body = Buffer.concat(chunks), url = new URL(req.url, 'http://stub.local');
  const ctx = { req, res, p: {}, raw: {}, files: {} };
  parseForm(url.search.slice(1), ctx.p, ctx.raw);
  const mp = /multipart\/form-data;.*boundary=("?)([^";]+)\1/i.exec(req.headers['content-type'] || '');
  if (mp) parseMultipart(body, mp[2], ctx.p, ctx.files); else parseForm(body.toString('utf8'), ctx.p, ctx.raw);
  session(ctx);
  const p = url.pathname.replace(/^\/index\.php(?=\/)/i, '').replace(/\/+$/, '') || '/';
  const fn = R[p.toLowerCase()];
  try {
    if (fn) return fn(ctx);
    if (pages(ctx, p) === null) send(ctx, 404, 'text/plain; charset=utf-8', 'not found');
  } catch (e) {
    console.error(e);
    send(ctx, 500, 'text/plain; charset=utf-8', 'error');
  }
}

function ensureCert() {
  fs.mkdirSync(CERT_DIR, { recursive: true });
  const key = path.join(CERT_DIR, 'key.pem'), crt = path.join(CERT_DIR, 'cert.pem'), ts = path.join(CERT_DIR, 'truststore.jks');
  const names = path.join(CERT_DIR, 'hosts.txt'); // a certificate made for another list of hosts is made again
  if (!fs.existsSync(key) || !fs.existsSync(crt) || !fs.existsSync(names) || fs.readFileSync(names, 'utf8') !== HTTPS_HOSTS.join(',')) {
    execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj', '/CN=stub-server',
      '-addext', 'subjectAltName=' + HTTPS_HOSTS.map(h => 'DNS:' + h).join(','), '-keyout', key, '-out', crt], { stdio: 'ignore' });
    fs.rmSync(ts, { force: true });
    fs.writeFileSync(names, HTTPS_HOSTS.join(','));
  }
  if (!fs.existsSync(ts)) execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'stub-server', '-file', crt,
    '-keystore', ts, '-storepass', 'changeit', '-storetype', 'JKS'], { stdio: 'ignore' });
  return { key: fs.readFileSync(key), cert: fs.readFileSync(crt) };
}

const sockets = require('./sockets')({ S, user, room, adminLevel, logGift, spend, giftJson, avatarPath, md5 });
load();
const tlsServer = https.createServer(ensureCert(), handle);
const server = http.createServer(handle);
// HTTPS through the proxy: answer CONNECT and hand the socket to the in-process TLS server.
server.on('connect', (req, sock, head) => {
  sock.write('HTTP/1.1 200 Connection Established\r\n\r\n');
  if (head && head.length) sock.unshift(head);
  sock.on('error', () => {});
  tlsServer.emit('connection', sock);
});
const listen = (srv, port, host) => new Promise((ok, fail) => { srv.once('error', fail); srv.listen(port, host, ok); });
Promise.all([listen(server, PORT, '127.0.0.1'), sockets.listen(CHAT_PORT, GIFT_PORT)]).then(() => console.log('ready'), e => { console.error(e); process.exit(1); });
