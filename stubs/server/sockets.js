'use strict';
// Stand-in for the app's chat server and gift server (socket.io 2.x), part of stubs/server.
// Chat: login into a room, user lists 20 per page, joins and leaves, public and private chat, the horn at its price,
// admin actions delivered to the user they name, every other message relayed to the room.
// Gift: "gift" with an acknowledgement; coins are taken from the sender and the gift recorded.
// Mics of the multi-person rooms: seats held here; a seat is taken on request (a confirm-mic
// request waits for a manager's yes), given up by its user or a manager, and freed when its user leaves.
const http = require('http'), SocketIO = require('socket.io');
const PAGE = 20, MICS = 3; // MICS: videonumber of a multi-person room (server.js roomData)

module.exports = function ({ S, user, room, adminLevel, logGift, spend, giftJson, avatarPath, md5 }) {
  let chat, gift;
  const mics = new Map(); // roomid -> seats, each null or { user, jinyin }
  const seats = roomid => mics.get(roomid) || mics.set(roomid, Array(MICS).fill(null)).get(roomid);
  const key = roomid => 'room:' + roomid;
  const all = io => (io ? Object.values(io.sockets.connected) : []);
  const socketsOf = (roomid, userid) => all(chat).filter(s => s.me && s.me.roomid === +roomid && s.me.userid === +userid);

  // the users in a room, one entry per user, in the order they came
  function members(roomid) {
    const seen = new Map();
    for (const s of all(chat)) if (s.me && s.me.roomid === +roomid && !seen.has(s.me.userid)) seen.set(s.me.userid, s.me);
    return [...seen.values()];
  }
  function entry(m) {
    const o = { userid: m.userid, vlevel: m.yinshen ? -1 : m.vlevel, zlevel: m.zlevel, name: m.yinshen ? m.shenmi : m.name,
      carID: m.carID, avatar: m.avatar, showid: m.showid, userLevel: m.userLevel, isadmin: m.isadmin, vip: m.vip,
      redVIP: m.redVIP, yellowVIP: m.yellowVIP, ishostress: m.ishostress };
    if (m.guard) o.guard = m.guard;
    return o;
  }
  function sendPage(s) {
    const others = members(s.me.roomid).filter(m => m.userid !== s.me.userid);
    const lists = others.slice(s.page * PAGE, (s.page + 1) * PAGE).map(entry);
    s.page++;
    s.emit('userlist', { lists, listnum: lists.length });
  }
  function leave(s) {
    if (!s.me) return;
    const { roomid, userid, name } = s.me;
    s.leave(key(roomid));
    s.me = null;
    if (socketsOf(roomid, userid).length) return;
    seats(roomid).forEach((x, i) => x && x.user.userid === userid && xiamai(roomid, i));
    chat.to(key(roomid)).emit('logout', { user: { userid, name } });
  }
  const shangmai = (i, x) => ({ type: 'shangmai', micindex: i + 1, ...entry(x.user), jinyin: x.jinyin });
  function xiamai(roomid, i) {
    const x = seats(roomid)[i];
    seats(roomid)[i] = null;
    chat.to(key(roomid)).emit('message', { type: 'xiamai', micindex: i + 1, userid: x.user.userid });
  }
  // seats a user of the room on the first free mic; none when seated already or all are taken
  function seat(roomid, m) {
    const list = seats(roomid), i = list.indexOf(null);
    if (!m || list.some(x => x && x.user.userid === m.userid) || i < 0) return;
    list[i] = { user: m, jinyin: false };
    chat.to(key(roomid)).emit('message', shangmai(i, list[i]));
  }

  function onChat(s) {
    s.on('login', o => {
      if (!o || typeof o !== 'object') return;
      const u = user(o.userid), roomid = +o.roomid || 0;
      leave(s);
      s.me = { userid: +o.userid || 0, roomid, name: o.name || (u ? u.nickname : '游客'), showid: +o.showid || (u ? u.showid : 0),
        avatar: o.avatar || avatarPath(u), vlevel: +o.vlevel || 0, zlevel: +o.zlevel || 0, carID: +o.carID || 0,
        guard: +o.guard || 0, ishostress: u ? u.ishostress : 0, yinshen: o.yinshen === true, shenmi: o.shenmi || '',
        isadmin: +o.isadmin || 0, vip: +o.vip || 0, redVIP: +o.redVIP || 0, yellowVIP: +o.yellowVIP || 0,
        userLevel: o.userLevel !== undefined ? +o.userLevel : u ? u.vlevel : -1 };
      const first = !socketsOf(roomid, s.me.userid).some(x => x !== s);
      s.join(key(roomid));
      s.page = 0;
      sendPage(s);
      if (first) s.to(key(roomid)).emit('joinuser', entry(s.me));
      seats(roomid).forEach((x, i) => x && s.emit('message', shangmai(i, x)));
    });
    s.on('message', o => {
      if (!s.me || !o || typeof o !== 'object') return;
      const r = room(s.me.roomid), me = user(s.me.userid), to = key(s.me.roomid);
      switch (o.type) {
        case 'inituserlist':
          return sendPage(s);
        case 'hanhua': // the horn costs the room's horn price, paid when it is delivered
          if (!r || !me || me.xiubi < r.hornPrice) return;
          spend(me, r.hornPrice, '喇叭');
          return chat.to(to).emit('message', o);
        case 'message': {
          if (r && r.muted.includes(s.me.userid)) return s.emit('message', { type: 'jinzhifayan', userID: s.me.userid, adminName: '管理员' });
          const target = +(o.touserid || o.chattingUserID || 0);
          if (o.siflag === true && target) return [s, ...socketsOf(s.me.roomid, target).filter(x => x !== s)].forEach(x => x.emit('message', o));
          return chat.to(to).emit('message', o);
        }
        case 'jinzhifayan':
        case 'yunxufayan':
        case 'tiren': {
          const target = user(o.userID);
          if (!r || !target || adminLevel(r, me) <= adminLevel(r, target)) return;
          if (o.type === 'tiren') r.kicked[target.userid] = Date.now() + 5 * 60e3;
          else {
            r.muted = r.muted.filter(x => x !== target.userid);
            if (o.type === 'jinzhifayan') r.muted.push(target.userid);
          }
          for (const x of socketsOf(r.roomid, target.userid)) {
            x.emit('message', o);
            if (o.type === 'tiren') leave(x);
          }
          return;
        }
        case 'add_admin':
        case 'del_admin': {
          const id = +o.suid;
          if (!r || adminLevel(r, me) < 2 || !user(id)) return;
          r.admins = r.admins.filter(x => x !== id);
          if (o.type === 'add_admin') r.admins.push(id);
          return chat.to(to).emit('message', o);
        }
        case 'shenqingmai': // mictype 2, the confirm mic, asks the managers in the room first
          if (+o.mictype !== 2) return seat(s.me.roomid, s.me);
          return all(chat).filter(x => x.me && x.me.roomid === s.me.roomid && adminLevel(r, user(x.me.userid)) > 0)
            .forEach(x => x.emit('message', { type: 'querenmai', userid: s.me.userid, name: s.me.name }));
        case 'tongyimai':
        case 'jujuemai': {
          const m = members(s.me.roomid).find(x => x.userid === +o.userid);
          if (!m || adminLevel(r, me) < 1) return;
          if (o.type === 'tongyimai') return seat(s.me.roomid, m);
          return socketsOf(s.me.roomid, m.userid).forEach(x => x.emit('message', { type: 'jujuemai', userid: m.userid }));
        }
        case 'xiamai': {
          const i = seats(s.me.roomid).findIndex(x => x && x.user.userid === +o.userid);
          if (i >= 0 && (+o.userid === s.me.userid || adminLevel(r, me) > 0)) xiamai(s.me.roomid, i);
          return;
        }
        case 'micaudio': {
          const x = seats(s.me.roomid)[+o.micindex - 1];
          if (!x || adminLevel(r, me) < 1) return;
          x.jinyin = o.jinyin === true;
          return chat.to(to).emit('message', { type: 'micaudio', micindex: +o.micindex, jinyin: x.jinyin });
        }
        default:
          return chat.to(to).emit('message', o);
      }
    });
    // messages for every room on the server
    s.on('fullservermessage', o => { if (s.me && o && typeof o === 'object') chat.emit('message', o); });
    s.on('disconnect', () => leave(s));
  }

  // The app signs a gift with the text of its random number r; keep that text as it came.
  function onGift(s) {
    let raw = '';
    s.conn.on('packet', p => { if (p.type === 'message' && typeof p.data === 'string') raw = p.data; });
    s.on('gift', (o, ack) => {
      const answer = sendGift(o && typeof o === 'object' ? o : {}, raw);
      if (typeof ack === 'function') ack(answer);
    });
  }
  function sendGift(o, raw) {
    const fail = message => ({ status: 0, message });
    const from = user(o.uid), rText = (/"r":(-?[\d.eE+-]+)/.exec(raw) || [])[1];
    if (!from) return fail('用户不存在');
    if (![String(o.r), rText].some(r => r && md5(`YOUR_GIFT_TOKEN_SALT|${o.uid}|gift|${r}`) === o.token)) return fail('礼物校验失败');
    const g = S.gifts.get(+o.giftid), num = Math.floor(+o.giftnum || 0), roomid = +o.roomid || 0;
    const to = user(o.touid) || user(roomid);
    if (!g) return fail('礼物不存在');
    if (num < 1) return fail('礼物数量不正确');
    if (!to) return fail('收礼人不存在');
    const cost = g.price * num, extra = {};
    if (String(o.cid) === '0') { // from the backpack
      const left = from.backpack[g.id] || 0;
      if (left < num) return fail('包裹中该礼物数量不足');
      from.backpack[g.id] = extra.shenyuGiftNum = left - num;
    } else {
      if (from.xiubi < cost) return { status: -1, message: '账户余额不足，请先充值' };
      spend(from, cost, `送礼物${g.name}x${num}`);
    }
    to.xiudou += cost;
    logGift(from.userid, to.userid, roomid, g, num);
    return { status: 1, result: 1, credit: from.xiubi, ernie: 0, giftnum: num, shape: o.shape || 'none', ...extra,
      giftItem: giftJson(g), touserinfo: { nickname: to.nickname, userid: to.userid, showid: to.showid, nobleLevel: to.nobleLevel } };
  }

  function start(port, onConnection) {
    const srv = http.createServer((req, res) => { res.writeHead(404); res.end(); });
    const io = SocketIO(srv, { serveClient: false });
    io.on('connection', onConnection);
    return new Promise((ok, fail) => { srv.once('error', fail); srv.listen(port, '127.0.0.1', () => ok(io)); });
  }
  return {
    members,
    online: roomid => members(roomid).length,
    mics: roomid => seats(+roomid).map(x => x && x.user.userid),
    reset: () => { [...all(chat), ...all(gift)].forEach(s => s.disconnect(true)); mics.clear(); },
    listen: async (chatPort, giftPort) => { chat = await start(chatPort, onChat); gift = await start(giftPort, onGift); },
  };
};
