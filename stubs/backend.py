"""Stand-in for the QuanoLin backend, used by tests and local runs; not the product.

Serves the app's own /api/... endpoints (as ApiClient*.kt builds and parses them) over HTTP, with
per-account state in memory and market data computed from stubs/market_data.json (seeded price
walks, so every answer is deterministic for a given clock). Python 3.11 standard library only.

    python3 stubs/backend.py --port 0      # prints "PORT <n>" once listening (0 = pick a free port)

Test-only hooks: POST /__control {key: value, ...} (keys in CONTROL_KEYS) and GET /__state.
"""
import argparse, base64, bisect, datetime as dt, gzip, hashlib, hmac, json, math, os, random, re, secrets, signal, ssl, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, unquote_plus, urlsplit
from zoneinfo import ZoneInfo

DATA_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "market_data.json")
EPOCH = dt.date(2023, 1, 2)
SHANGHAI = ZoneInfo("Asia/Shanghai")
TZ = {"CN": SHANGHAI, "HK": ZoneInfo("Asia/Hong_Kong"), "US": ZoneInfo("America/New_York")}
SESSIONS = {"CN": [(570, 690), (780, 900)], "HK": [(570, 720), (780, 960)], "US": [(570, 960)]}
PHASE_TEXT = {"open": "交易中", "break": "午间休市", "closed": "已收盘", "pre": "未开盘", "holiday": "休市"}
PHASE_STATUS = {"open": "trading", "break": "break", "closed": "closed", "pre": "pre_open", "holiday": "closed"}
CHART_PERIODS = ("minute", "five_day", "day", "week", "month")
SORT_FIELDS = ("Custom", "Tag", "Name", "Price", "Percent")
ALERT_TYPES = ("percent_above", "percent_below", "price_above", "price_below")
UID_RE = re.compile(r"[1-9]\d+")
WATCH_MESSAGES = {
    "credential_missing": "还没有绑定雪球账号", "credential_expired": "雪球登录已过期，请重新登录雪球",
    "access_verification": "雪球要求访问验证，请在“我的”打开雪球页面完成验证",
    "rate_limited": "雪球访问过于频繁，雪屋会自动重试", "fetch_failed": "暂时无法同步自选股，请稍后重试",
    "no_stocks": "已登录雪球，但暂时没有读到自选股", "quote_unavailable": "行情暂不可用",
}
CUBE_MESSAGES = {
    "credential_missing": "需要重新绑定雪球账号", "credential_expired": "雪球登录已过期，请重新登录雪球",
    "access_verification": "雪球组合页面需要访问验证", "rate_limited": "雪球暂时限制访问，稍后自动重试",
    "fetch_failed": "暂时无法从雪球读取关注组合", "no_cubes": "没有读到关注组合",
}
CONTROL_KEYS = ("marketHubEnabled", "watchlistStatus", "cubeStatus", "streamGone", "pushQuote", "pushEvent",
                "closeStreams", "streamMaxSeconds", "keepAliveMs", "streamTickMs", "appUpdate", "clock",
                "xueqiuWatchlist", "xueqiuCubes", "opsCodes", "failPaths", "reset")
CONTROL_DEFAULTS = {"marketHubEnabled": True, "watchlistStatus": None, "cubeStatus": None, "streamGone": False,
                    "streamMaxSeconds": None, "keepAliveMs": 15000, "streamTickMs": 3000, "appUpdate": None,
                    "clock": None, "xueqiuWatchlist": None, "xueqiuCubes": None, "opsCodes": None, "failPaths": None}

class ApiError(Exception):
    def __init__(self, status, message, error="error", **extra):
        super().__init__(message)
        self.status, self.body = status, {"error": error, "message": message, **extra}

def normalize_symbol(value):
    raw = str(value or "").strip().upper()
    if len(raw) == 6 and raw.isdigit():
        return {"6": "SH", "9": "SH", "0": "SZ", "3": "SZ", "4": "BJ", "8": "BJ"}.get(raw[0], "") + raw
    if len(raw) == 5 and raw.isdigit():
        return "HK" + raw
    return raw

def normalize_cube(value):
    raw = str(value or "").strip().upper()
    m = re.search(r"ZH[0-9A-Z]+", raw)
    return m.group(0) if m else raw

def decimals(tick):
    return max(0, -int(math.floor(math.log10(tick) + 1e-9)))

def rt(x, tick):
    return round(round(x / tick) * tick, decimals(tick))

def iso(moment, tz=SHANGHAI):
    return moment.astimezone(tz).isoformat(timespec="seconds")

def parse_iso(text):
    try:
        value = dt.datetime.fromisoformat(str(text).replace("Z", "+00:00"))
        return value if value.tzinfo else value.replace(tzinfo=SHANGHAI)
    except (TypeError, ValueError):
        return None

def prev_weekday(day):
    day -= dt.timedelta(days=1)
    while day.weekday() >= 5:
        day -= dt.timedelta(days=1)
    return day

def session_minutes(region):
    sessions = SESSIONS[region]
    labels = [sessions[0][0]]
    for start, end in sessions:
        labels.extend(range(start + 1, end + 1))
    return labels

def drop_none(obj):
    """Android's org.json optString() turns a JSON null into the text "null", so optional strings are omitted."""
    return {k: v for k, v in obj.items() if v is not None}

def num(value, default=None):
    if isinstance(value, bool) or value is None:
        return default
    try:
        out = float(value)
    except (TypeError, ValueError):
        return default
    return out if math.isfinite(out) else default

# ---- Market data: seeded daily walks, per-minute paths, quotes, charts, order books
class Market:
    def __init__(self, data):
        self.inst = {}
        for item in data["instruments"]:
            item = dict(item, symbol=normalize_symbol(item["symbol"]))
            self.inst[item["symbol"]] = item
        self.lock = threading.RLock()
        self.walks, self.paths, self.overrides = {}, {}, {}

    def get(self, symbol):
        return self.inst.get(normalize_symbol(symbol))

    def require(self, symbol):
        inst = self.get(symbol)
        if inst is None:
            raise ApiError(404, "TickFlow暂不可用，暂时无法显示实时价格。", "unknown_symbol", symbol=normalize_symbol(symbol))
        return inst

    def instrument(self, inst):
        return {k: inst[k] for k in ("symbol", "name", "nameEn", "exchange", "region", "assetType")}

    def daily(self, sym, upto):
        """Full daily bars (date, o, h, l, c, v) for every weekday from EPOCH through `upto`."""
        with self.lock:
            w = self.walks.get(sym)
            if w is None:
                inst = self.inst[sym]
                w = {"rng": random.Random(f"{sym}|{inst.get('seed', 1)}"), "x": math.log(inst["base"]),
                     "prev": inst["base"], "next": EPOCH, "bars": [], "dates": []}
                self.walks[sym] = w
            inst = self.inst[sym]
            tick, sigma, mu = inst["tick"], inst["vol"], math.log(inst["base"])
            while w["next"] <= upto:
                day = w["next"]
                w["next"] = day + dt.timedelta(days=1)
                if day.weekday() >= 5:
                    continue
                rng = w["rng"]
                w["x"] += 0.02 * (mu - w["x"]) + sigma * rng.gauss(0, 1)
                close = rt(math.exp(w["x"]), tick)
                open_ = rt(w["prev"] * math.exp(rng.gauss(0, sigma * 0.35)), tick)
                high = rt(max(open_, close) * math.exp(abs(rng.gauss(0, sigma * 0.5))) + tick, tick)
                low = rt(min(open_, close) * math.exp(-abs(rng.gauss(0, sigma * 0.5))) - tick, tick)
                ret = abs(math.log(close / w["prev"]))
                volume = float(int(inst["baseVolume"] * math.exp(rng.gauss(0, 0.25)) * (1 + 8 * ret)))
                w["bars"].append((day, open_, high, max(low, tick), close, volume))
                w["dates"].append(day)
                w["prev"] = close
            return w["bars"][:bisect.bisect_right(w["dates"], upto)]

    def intraday(self, sym, day):
        """Per-minute (minuteOfDay, price, volume) for one trading day, bridging that day's bar."""
        key = (sym, day)
        with self.lock:
            if key in self.paths:
                return self.paths[key]
            inst = self.inst[sym]
            _, o, h, l, c, v = self.daily(sym, day)[-1]
            labels = session_minutes(inst["region"])
            n = len(labels)
            rng = random.Random(f"{sym}|{day.isoformat()}|minute")
            walk = [0.0]
            for _ in range(n - 1):
                walk.append(walk[-1] + rng.gauss(0, 1))
            end = walk[-1]
            span = max(math.log(h / l), 1e-4) / 3.0 / math.sqrt(n)
            raw = [math.log(o) + (math.log(c) - math.log(o)) * i / (n - 1) + span * (walk[i] - end * i / (n - 1))
                   for i in range(n)]
            raw = [math.exp(x) for x in raw]
            lo_end, hi_end, pmax, pmin = min(o, c), max(o, c), max(raw), min(raw)
            out = []
            for x in raw:
                if x > hi_end and pmax > hi_end:
                    x = hi_end + (x - hi_end) * (h - hi_end) / (pmax - hi_end)
                elif x < lo_end and pmin < lo_end:
                    x = lo_end - (lo_end - x) * (lo_end - l) / (lo_end - pmin)
                out.append(rt(x, inst["tick"]))
            out[0], out[-1] = o, c
            out[max(range(1, n - 1), key=lambda i: out[i])] = h
            out[min(range(1, n - 1), key=lambda i: out[i])] = l
            weights = [(0.02 * n if i == 0 else 1 + 2 * (2 * i / (n - 1) - 1) ** 2) * (0.6 + 0.8 * rng.random())
                       for i in range(n)]
            total = sum(weights)
            path = [(labels[i], out[i], float(int(v * weights[i] / total))) for i in range(n)]
            if len(self.paths) > 400:
                self.paths.clear()
            self.paths[key] = path
            return path

    def clock(self, inst, now):
        region = inst["region"]
        local = now.astimezone(TZ[region])
        today, minute = local.date(), local.hour * 60 + local.minute
        sessions = SESSIONS[region]
        if today.weekday() >= 5:
            phase = "holiday"
        elif minute < sessions[0][0]:
            phase = "pre"
        elif minute >= sessions[-1][1]:
            phase = "closed"
        elif any(s <= minute < e for s, e in sessions):
            phase = "open"
        else:
            phase = "break"
        labels = session_minutes(region)
        return {"local": local, "today": today, "minute": minute, "phase": phase,
                "k": bisect.bisect_right(labels, minute), "tz": TZ[region]}

    def at(self, clk, day, minute):
        return dt.datetime.combine(day, dt.time(minute // 60, minute % 60), tzinfo=clk["tz"])

    def series(self, sym, now):
        """Bars up to now (today's bar partial while the session runs), phase info, data time."""
        inst = self.inst[sym]
        clk = self.clock(inst, now)
        today, phase = clk["today"], clk["phase"]
        close_minute = SESSIONS[inst["region"]][-1][1]
        if phase == "closed":
            return self.daily(sym, today), clk, self.at(clk, today, close_minute)
        bars = self.daily(sym, prev_weekday(today))
        if phase in ("pre", "holiday"):
            return bars, clk, self.at(clk, bars[-1][0], close_minute)
        part = self.intraday(sym, today)[:clk["k"]]
        prices = [p for _, p, _ in part]
        bar = (today, prices[0], max(prices), min(prices), prices[-1], sum(x for _, _, x in part))
        return bars + [bar], clk, self.at(clk, today, part[-1][0])

    def quote(self, sym, now):
        inst = self.inst[sym]
        tick = inst["tick"]
        bars, clk, updated = self.series(sym, now)
        phase = clk["phase"]
        if phase == "pre":
            last_close = bars[-1][4]
            o = h = l = volume = 0.0
            current = last_close
        else:
            _, o, h, l, current, volume = bars[-1]
            last_close = bars[-2][4] if len(bars) > 1 else o
        generation = int(updated.timestamp() * 1000)
        override = self.overrides.get(sym)
        extra = {}
        if override:
            fields, cursor = override
            current = num(fields.get("current"), current)
            if current and h:
                h, l = max(h, current), min(l, current) if l else current
            extra = {k: v for k, v in fields.items() if k not in ("symbol", "current", "event", "clear")}
            generation = max(generation, cursor)
        change = current - last_close
        amount = volume * (inst.get("avgSharePrice") or ((o + h + l + current) / 4 if o else current))
        eps = inst.get("eps") or {}
        stock = {
            "symbol": sym, "name": inst["name"], "exchange": inst["exchange"],
            "current": rt(current, tick), "change": rt(change, tick),
            "percent": round(change / last_close * 100, 2) if last_close else 0.0,
            "open": o, "high": h, "low": l, "lastClose": last_close, "volume": volume, "amount": round(amount, 2),
            "turnoverRate": round(volume / inst["floatShares"] * 100, 3) if inst.get("floatShares") else 0.0,
            "peTtm": round(current / eps["ttm"], 2) if eps.get("ttm") else 0.0,
            "peDynamic": round(current / eps["forecast"], 2) if eps.get("forecast") else 0.0,
            "peStatic": round(current / eps["static"], 2) if eps.get("static") else 0.0,
            "marketCapital": round(current * inst.get("totalShares", 0), 2),
            "amplitude": round((h - l) / last_close * 100, 2) if last_close and h else 0.0,
            "assetType": inst["assetType"], "tradingStatus": PHASE_STATUS[phase], "marketStatus": PHASE_TEXT[phase],
            "quoteReliable": True, "updatedAt": iso(updated, clk["tz"]),
        }
        stock.update(extra)
        return stock, generation

    def minute_points(self, sym, day, count=None):
        path = self.intraday(sym, day)[:count]
        points, prev = [], path[0][1]
        for minute, price, vol in path:
            points.append({"time": f"{day.isoformat()} {minute // 60:02d}:{minute % 60:02d}", "open": prev,
                           "close": price, "high": max(prev, price), "low": min(prev, price), "volume": vol})
            prev = price
        return points

    def chart(self, sym, period, now):
        if period not in CHART_PERIODS:
            raise ApiError(400, f"不支持的周期：{period}", "bad_period")
        bars, clk, _ = self.series(sym, now)
        live = clk["phase"] in ("open", "break")
        if period in ("minute", "five_day"):
            days = [b[0] for b in bars[-(1 if period == "minute" else 5):]]
            points = []
            for day in days:
                pts = self.minute_points(sym, day, clk["k"] if live and day == clk["today"] else None)
                if period == "five_day":
                    pts = [self.merge(pts[i:i + 5], pts[min(i + 4, len(pts) - 1)]["time"]) for i in range(0, len(pts), 5)]
                points.extend(pts)
        else:
            points = [{"time": d.isoformat(), "open": o, "close": c, "high": h, "low": l, "volume": v}
                      for d, o, h, l, c, v in bars[-520:]]
            if period != "day":
                buckets = {}
                for p in points:
                    day = dt.date.fromisoformat(p["time"])
                    buckets.setdefault(day.isocalendar()[:2] if period == "week" else (day.year, day.month), []).append(p)
                points = [self.merge(group, group[-1]["time"]) for group in buckets.values()]
            points = points[-{"day": 200, "week": 100, "month": 48}[period]:]
        message = "" if live or period not in ("minute",) else PHASE_TEXT[clk["phase"]]
        return {"symbol": sym, "period": period, "points": points, "message": message}

    @staticmethod
    def merge(group, time_label):
        return {"time": time_label, "open": group[0]["open"], "close": group[-1]["close"],
                "high": max(p["high"] for p in group), "low": min(p["low"] for p in group),
                "volume": sum(p["volume"] for p in group)}

    def order_book(self, sym, now):
        inst = self.inst[sym]
        if inst["assetType"] == "index" or not inst.get("bookLots"):
            return {"symbol": sym, "levels": [], "message": "指数不提供五档交易"}, 0
        stock, generation = self.quote(sym, now)
        tick, lot = inst["tick"], inst["lot"]
        rng = random.Random(f"{sym}|book|{generation}")
        price = stock["current"]
        levels = []
        for i in range(1, 6):
            levels.append({"level": str(i), "bidPrice": rt(price - (i - 1) * tick, tick),
                           "bidVolume": float(lot * max(1, int(inst["bookLots"] * (0.4 + 1.2 * rng.random()) * (1 + 0.15 * i)))),
                           "askPrice": rt(price + i * tick, tick),
                           "askVolume": float(lot * max(1, int(inst["bookLots"] * (0.4 + 1.2 * rng.random()) * (1 + 0.15 * i))))})
        message = "" if stock["tradingStatus"] == "trading" else "非交易时段，显示最近一次五档"
        return {"symbol": sym, "levels": levels, "message": message}, generation

    def change_over(self, sym, now, sessions):
        bars, _, _ = self.series(sym, now)
        if len(bars) <= sessions:
            return 0.0
        base = bars[-1 - sessions][4]
        return round((bars[-1][4] - base) / base * 100, 2)

    def price_on(self, sym, day, now):
        bars = self.daily(sym, day) if day < now.astimezone(SHANGHAI).date() else None
        return bars[-1][4] if bars else self.quote(sym, now)[0]["current"]

# ---- State
class Stream:
    def __init__(self, account, symbols, request_id):
        self.account, self.symbols, self.request_id = account, symbols, request_id
        self.cond, self.queue, self.closed = threading.Condition(), [], False
        self.opened_at = time.time()

    def push(self, event):
        with self.cond:
            self.queue.append(event)
            self.cond.notify_all()

    def close(self):
        with self.cond:
            self.closed = True
            self.cond.notify_all()

class State:
    def __init__(self, data):
        self.data = data
        self.lock = threading.RLock()
        self.stop = threading.Event()
        self.reset()

    def reset(self):
        with self.lock:
            for stream in getattr(self, "streams", []):
                stream.close()
            self.market = Market(self.data)
            self.ctl = dict(CONTROL_DEFAULTS)
            self.accounts, self.streams, self.log = {}, [], []
            self.cursor = int(time.time() * 1000)
            self.records = {k: [] for k in ("pushTokens", "heartbeats", "clientLogs", "orders", "opsApprovals",
                                             "credentials", "notifications", "interest", "requests")}

    def now(self):
        fixed = parse_iso(self.ctl["clock"]) if self.ctl.get("clock") else None
        return (fixed or dt.datetime.now(dt.timezone.utc)).astimezone(dt.timezone.utc)

    def record(self, kind, item, limit=1000):
        items = self.records[kind]
        items.append(item)
        del items[:-limit]

    def next_cursor(self):
        self.cursor = max(self.cursor + 1, int(time.time() * 1000))
        return self.cursor

    def publish(self, event, data, symbols=None, account=None):
        entry = {"id": self.next_cursor(), "event": event, "data": data,
                 "symbols": set(symbols) if symbols is not None else None, "account": account}
        self.log.append(entry)
        del self.log[:-1000]
        for stream in list(self.streams):
            if self.matches(stream, entry):
                stream.push(entry)
        return entry

    @staticmethod
    def matches(stream, entry):
        return (entry["account"] in (None, stream.account)) and (
            entry["symbols"] is None or bool(entry["symbols"] & stream.symbols))

    def bump(self, acc, *modules):
        for module in modules:
            acc["moduleVersions"][module] = acc["moduleVersions"].get(module, 0) + 1
        if "monitor" in modules:
            self.publish("monitor", {"module": "monitor", "version": acc["moduleVersions"]["monitor"]}, account=acc["accountId"])
            self.publish("module_changed", {"module": "monitor"}, account=acc["accountId"])

STATE = None  # set in main()

def new_account(uid, profile):
    return {"accountId": f"xueqiu-{uid}", "userId": uid, "token": secrets.token_urlsafe(32), **profile,
            "watchlist": [], "watchSync": {"status": "pending", "message": "正在同步自选股", "updatedAt": None, "diagnostics": ""},
            "tags": [], "nextTag": 1, "sortPreferences": {}, "filterPreference": empty_filter(), "alerts": [],
            "nextAlert": 1, "cubes": {}, "cubeSyncAt": None, "relay": None, "interest": [],
            "moduleVersions": {"watchlist": 1, "watchlistTags": 1, "sortPreferences": 1, "filterPreference": 1,
                               "alerts": 1, "monitor": 1}}

def empty_filter():
    return {"boards": [], **{k: None for k in ("minPrice", "maxPrice", "minPercent", "maxPercent", "minAmount",
                                                "minTurnover", "minAmplitude", "minMarketCapital")}}

def profile_json(acc):
    return {"loggedIn": True, "accountId": acc["accountId"], "accountToken": acc["token"], "userId": acc["userId"],
            "screenName": acc["screenName"], "description": acc["description"], "avatarUrl": acc["avatarUrl"]}

# ---- Xueqiu cookie + profile hint
def cookie_value(cookie, name):
    for part in str(cookie or "").split(";"):
        key, _, value = part.strip().partition("=")
        if key.strip() == name:
            return value.strip()
    return ""

def cookie_uid(cookie):
    token = cookie_value(cookie, "xq_id_token")
    if token:
        try:
            payload = unquote(token).split(".")[1]
            text = base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)).decode("utf-8")
            m = re.search(r'"(?:user_id|userId|uid|id|sub)"\s*:\s*"?([1-9]\d+)"?', text)
            if m:
                return m.group(1)
        except (IndexError, ValueError, UnicodeDecodeError):
            pass
    plain = cookie_value(cookie, "u")
    if UID_RE.fullmatch(plain):
        return plain
    if cookie_value(cookie, "xq_is_login").lower() == "true":
        try:
            info = json.loads(unquote(cookie_value(cookie, "cookiesu")))
            for key in ("user_id", "userId", "uid"):
                if UID_RE.fullmatch(str(info.get(key, ""))):
                    return str(info[key])
        except (ValueError, AttributeError):
            pass
    return ""

def parse_hint(raw):
    value = raw
    for _ in range(2):
        if isinstance(value, str):
            try:
                value = json.loads(value) if value.strip() else {}
            except ValueError:
                return {}
    return value if isinstance(value, dict) else {}

# ---- Watchlist helpers
def watch_stock(acc, entry, now):
    inst = STATE.market.get(entry["symbol"])
    if inst:
        stock, _ = STATE.market.quote(inst["symbol"], now)
    else:
        stock = {"symbol": entry["symbol"], "name": entry.get("name") or entry["symbol"], "exchange": entry.get("exchange", ""),
                 "current": 0.0, "change": 0.0, "percent": 0.0, "volume": 0.0, "amount": 0.0,
                 "assetType": "unknown", "tradingStatus": "unsupported", "marketStatus": "暂无行情",
                 "quoteReliable": False}
    tag = next((t for t in acc["tags"] if t["id"] == entry.get("tagId")), None) if acc else None
    if tag:
        stock["tag"] = dict(tag)
    if acc is not None and entry in acc["watchlist"]:
        stock["sortOrder"] = acc["watchlist"].index(entry)
    return stock

def watch_entry(acc, symbol):
    return next((e for e in acc["watchlist"] if e["symbol"] == symbol), None)

def watchlist_json(acc, now):
    return [watch_stock(acc, e, now) for e in acc["watchlist"]]

def stock_for(acc, symbol, now):
    entry = watch_entry(acc, symbol) if acc else None
    return watch_stock(acc, entry, now) if entry else STATE.market.quote(symbol, now)[0]

def merge_watchlist(acc, items):
    old = {e["symbol"]: e for e in acc["watchlist"]}
    fresh = []
    for item in items:
        sym = normalize_symbol(item.get("symbol") if isinstance(item, dict) else item)
        if not sym or any(e["symbol"] == sym for e in fresh):
            continue
        inst = STATE.market.get(sym)
        entry = old.get(sym) or {"symbol": sym, "tagId": None}
        entry["name"] = (item.get("name") if isinstance(item, dict) else "") or (inst["name"] if inst else entry.get("name") or sym)
        entry["exchange"] = (item.get("exchange") if isinstance(item, dict) else "") or (inst["exchange"] if inst else "")
        fresh.append(entry)
    kept = [e for e in acc["watchlist"] if e in fresh]  # keep the user's custom order for known stocks
    acc["watchlist"] = kept + [e for e in fresh if e not in kept]
    STATE.bump(acc, "watchlist")

def watch_sync_json(acc, now):
    return drop_none({**acc["watchSync"], "stocks": watchlist_json(acc, now)})

def server_watch_sync(acc, now):
    forced = STATE.ctl.get("watchlistStatus")
    if forced:
        acc["watchSync"] = {"status": forced, "message": WATCH_MESSAGES.get(forced, forced), "updatedAt": iso(now),
                            "diagnostics": f"source=server status={forced}"}
        return watch_sync_json(acc, now)
    remote = STATE.ctl.get("xueqiuWatchlist")
    remote = STATE.data["xueqiu"]["watchlist"] if remote is None else remote
    merge_watchlist(acc, remote)
    count = len(acc["watchlist"])
    acc["watchSync"] = {"status": "synced" if count else "no_stocks",
                        "message": f"已同步 {count} 只自选股" if count else WATCH_MESSAGES["no_stocks"],
                        "updatedAt": iso(now), "diagnostics": f"source=server remote={len(remote)}"}
    return watch_sync_json(acc, now)

# ---- Cubes
def trade_detail(sym, name, prev, target, price):
    return {"action": "buy" if target > prev else "sell", "stockName": name, "stockSymbol": sym,
            "previousWeight": round(prev, 2), "targetWeight": round(target, 2),
            "weightChange": round(target - prev, 2), "price": price}

def event_summary(details):
    return "；".join(f"{'买入' if d['action'] == 'buy' else '卖出'} {d['stockName']} "
                    f"{d['previousWeight']:g}%→{d['targetWeight']:g}%" for d in details)

def cube_truth(cube, now):
    """What Xueqiu would show for a data-file cube: holdings after applying its rebalances."""
    market, local = STATE.market, now.astimezone(SHANGHAI)
    weights = {normalize_symbol(k): float(v) for k, v in cube["initialHoldings"].items()}
    events = []
    for rb in sorted(cube["rebalances"], key=lambda r: -r["daysAgo"]):
        day = local.date()
        for _ in range(rb["daysAgo"]):
            day = prev_weekday(day)
        hh, mm = map(int, rb["time"].split(":"))
        when = dt.datetime.combine(day, dt.time(hh, mm), tzinfo=SHANGHAI)
        if rb["daysAgo"] == 0:  # keep "today's" rebalance dated today but never in the future
            when = max(min(when, local.replace(second=0, microsecond=0) - dt.timedelta(minutes=1)),
                       dt.datetime.combine(day, dt.time(0, 0), tzinfo=SHANGHAI))
        details = []
        for sym, target in rb["trades"].items():
            sym = normalize_symbol(sym)
            inst = market.get(sym)
            prev = weights.get(sym, 0.0)
            price = market.price_on(sym, day, now) if inst else 0.0
            details.append(trade_detail(sym, inst["name"] if inst else sym, prev, float(target), price))
            weights[sym] = float(target)
        events.append({"eventKey": f"{cube['symbol']}-{day:%Y%m%d}{hh:02d}{mm:02d}", "symbol": cube["symbol"],
                       "happenedAt": iso(when), "summary": event_summary(details), "notified": False, "details": details})
    holdings = [{"stockSymbol": s, "stockName": (market.get(s) or {"name": s})["name"], "weight": w}
                for s, w in weights.items() if w > 0]
    return {"name": cube["name"], "holdings": holdings, "rebalances": events[::-1]}

def first_holdings(root):
    paths = (("view_rebalancing", "holdings"), ("last_success_rebalancing", "holdings"),
             ("last_rebalancing", "holdings"), ("current", "last_rb", "holdings"), ("current", "holdings"), ("holdings",))
    for path in paths:
        node = root
        for key in path:
            node = node.get(key) if isinstance(node, dict) else None
        if isinstance(node, list) and node:
            return node
    stack = [root]
    while stack:
        node = stack.pop()
        if isinstance(node, dict):
            if isinstance(node.get("holdings"), list) and node["holdings"]:
                return node["holdings"]
            stack.extend(node.values())
        elif isinstance(node, list):
            stack.extend(node)
    return []

def parse_xueqiu_cube(symbol, name, root):
    """Reads holdings and rebalance history out of the merged show/current/history JSON the phone uploads."""
    pick = lambda d, *keys: next((d[k] for k in keys if isinstance(d, dict) and d.get(k) not in (None, "")), None)
    holdings = []
    for h in first_holdings(root):
        sym = normalize_symbol(pick(h, "stock_symbol", "stockSymbol", "symbol") or "")
        weight = num(pick(h, "weight", "target_weight"), 0.0)
        if sym and weight > 0:
            holdings.append({"stockSymbol": sym, "stockName": pick(h, "stock_name", "stockName", "name") or sym, "weight": weight})
    items = root.get("list") if isinstance(root.get("list"), list) else []
    if not items and isinstance(root.get("rebalancing_histories"), list):
        items = [{"rebalancing_histories": root["rebalancing_histories"], "created_at": root.get("updated_at")}]
    events = []
    for item in items:
        if not isinstance(item, dict) or str(item.get("status", "success")).lower() in ("canceled", "cancelled", "failed"):
            continue
        stamp = num(pick(item, "created_at", "updated_at"))
        when = dt.datetime.fromtimestamp(stamp / 1000, SHANGHAI) if stamp else STATE.now()
        details = []
        for t in item.get("rebalancing_histories") or []:
            sym = normalize_symbol(pick(t, "stock_symbol", "stockSymbol", "symbol") or "")
            if not sym:
                continue
            prev = num(pick(t, "prev_weight_adjusted", "prev_weight", "prev_target_weight"), 0.0)
            details.append(trade_detail(sym, pick(t, "stock_name", "stockName", "name") or sym, prev,
                                        num(pick(t, "target_weight", "weight"), 0.0), num(t.get("price"), 0.0)))
        if details:
            events.append({"eventKey": f"{symbol}-{item.get('id') or when.strftime('%Y%m%d%H%M')}", "symbol": symbol,
                           "happenedAt": iso(when), "summary": event_summary(details), "notified": False, "details": details})
    if not holdings and not events:
        raise ValueError("no holdings or rebalancing_histories")
    events.sort(key=lambda e: e["happenedAt"], reverse=True)
    return {"name": pick(root, "name") or name or symbol, "holdings": holdings, "rebalances": events}

def store_cube(acc, symbol, truth, source, now):
    record = acc["cubes"].get(symbol) or {"symbol": symbol, "sourceType": source, "rebalances": [], "holdings": [],
                                          "consecutiveFailures": 0, "lastSuccessAt": None}
    known = {e["eventKey"]: e for e in record["rebalances"]}
    fresh = [e for e in truth["rebalances"] if e["eventKey"] not in known]
    pushed = bool(any(t["accountId"] == acc["accountId"] for t in STATE.records["pushTokens"]))
    for event in truth["rebalances"]:
        event["notified"] = known[event["eventKey"]]["notified"] if event["eventKey"] in known else pushed
    record.update(name=truth["name"], holdings=truth["holdings"], rebalances=truth["rebalances"], status="ok",
                  lastCheckedAt=iso(now), lastSuccessAt=iso(now), consecutiveFailures=0)
    acc["cubes"][symbol] = record
    if record.get("synced") and fresh:
        note = {"accountId": acc["accountId"], "type": "rebalance", "cube": symbol,
                "events": [e["eventKey"] for e in fresh], "at": iso(now)}
        STATE.record("notifications", note)
        STATE.publish("notifications", note, account=acc["accountId"])
    record["synced"] = True

def fail_cube(acc, symbol, status, now, name=None):
    record = acc["cubes"].setdefault(symbol, {"symbol": symbol, "name": name or symbol, "sourceType": "xueqiu_followed",
                                              "rebalances": [], "holdings": [], "consecutiveFailures": 0, "lastSuccessAt": None})
    record.update(status=status, lastCheckedAt=iso(now), consecutiveFailures=record["consecutiveFailures"] + 1)

def cube_summary(acc, record, now):
    today = now.astimezone(SHANGHAI).date().isoformat()
    todays = [e for e in record["rebalances"] if e["happenedAt"][:10] == today]
    relay = acc.get("relay")
    relay_status = "unknown"
    if relay:
        age = (now - parse_iso(relay["observedAt"])).total_seconds()
        relay_status = "stale" if age > 600 else relay["status"]
    status = (STATE.ctl.get("cubeStatus") or {}).get(record["symbol"], record.get("status", "pending"))
    return drop_none({"symbol": record["symbol"], "name": record["name"], "status": status,
            "lastCheckedAt": record.get("lastCheckedAt"), "holdingCount": len(record["holdings"]),
            "totalWeight": round(sum(h["weight"] for h in record["holdings"]), 2),
            "rebalanceCount": len(record["rebalances"]), "todayRebalanceCount": len(todays),
            "todayRebalanceSummary": "；".join(e["summary"] for e in todays),
            "latestRebalanceAt": record["rebalances"][0]["happenedAt"] if record["rebalances"] else None,
            "sourceType": record["sourceType"], "consecutiveFailures": record["consecutiveFailures"],
            "lastSuccessAt": record.get("lastSuccessAt"), "relayStatus": relay_status,
            "relayObservedAt": relay["observedAt"] if relay else None})

def cubes_json(acc, now):
    return [cube_summary(acc, r, now) for r in acc["cubes"].values()]

def cube_sync_json(acc, status, message, now, diagnostics=""):
    return {"status": status, "message": message, "cubes": cubes_json(acc, now), "updatedAt": iso(now), "diagnostics": diagnostics}

def server_cube_sync(acc, now):
    overrides = STATE.ctl.get("cubeStatus") or {}
    forced = overrides.get("_sync")
    if forced:
        return cube_sync_json(acc, forced, CUBE_MESSAGES.get(forced, forced), now, f"source=server status={forced}")
    followed = STATE.ctl.get("xueqiuCubes")
    followed = [normalize_cube(s) for s in (STATE.data["xueqiu"]["followedCubes"] if followed is None else followed)]
    known = {c["symbol"]: c for c in STATE.data["cubes"]}
    for symbol in [s for s, r in acc["cubes"].items() if r["sourceType"] == "xueqiu_followed" and s not in followed]:
        del acc["cubes"][symbol]
    ok = failed = 0
    for symbol in followed:
        status = overrides.get(symbol, "ok") if symbol in known else "fetch_failed"
        if status == "ok":
            store_cube(acc, symbol, cube_truth(known[symbol], now), "xueqiu_followed", now)
            ok += 1
        else:
            fail_cube(acc, symbol, status, now)
            failed += 1
    acc["cubeSyncAt"] = iso(now)
    STATE.bump(acc, "monitor")
    status = "no_cubes" if not followed else "synced" if not failed else "partial" if ok else "fetch_failed"
    message = {"synced": f"已同步 {ok} 个关注组合", "partial": f"已同步 {ok} 个，{failed} 个待重试"}.get(status, CUBE_MESSAGES.get(status, status))
    return cube_sync_json(acc, status, message, now, f"source=server followed={len(followed)} ok={ok} failed={failed}")

def client_cube_sync(acc, body, now, followed):
    cubes = body.get("cubes")
    if not isinstance(cubes, list) or not cubes:
        raise ApiError(400, "没有收到组合数据", "bad_request")
    ok, failed, seen = 0, [], []
    for item in cubes:
        if not isinstance(item, dict):
            continue
        symbol = normalize_cube(item.get("symbol"))
        if not re.fullmatch(r"ZH[0-9A-Z]+", symbol):
            continue
        seen.append(symbol)
        try:
            raw = item.get("payload")
            if item.get("payloadEncoding") == "gzip-base64":
                raw = gzip.decompress(base64.b64decode(raw)).decode("utf-8")
            root = json.loads(raw) if isinstance(raw, str) else raw
            truth = parse_xueqiu_cube(symbol, item.get("name"), root if isinstance(root, dict) else {})
        except (ValueError, TypeError, OSError, EOFError) as error:
            fail_cube(acc, symbol, "fetch_failed", now, item.get("name"))
            failed.append(f"{symbol}:{type(error).__name__}")
            continue
        store_cube(acc, symbol, truth, "xueqiu_followed" if followed else acc["cubes"].get(symbol, {}).get("sourceType", "client_relay"), now)
        ok += 1
    if followed and seen:
        for symbol in [s for s, r in acc["cubes"].items() if r["sourceType"] == "xueqiu_followed" and s not in seen]:
            del acc["cubes"][symbol]
    STATE.bump(acc, "monitor")
    status = "synced" if not failed else "partial" if ok else "fetch_failed"
    message = f"已保存 {ok} 个组合" if ok else "组合数据无法识别"
    return cube_sync_json(acc, status, message, now,
                          f"source={str(body.get('source', ''))[:120]} received={len(seen)} ok={ok} failed={'|'.join(failed)}")

def require_cube(acc, symbol):
    record = acc["cubes"].get(normalize_cube(symbol))
    if record is None:
        raise ApiError(404, "组合不存在或尚未同步", "unknown_cube")
    return record

# ---- Alerts, snapshots, app update
def evaluate_alerts(acc, now):
    for alert in acc["alerts"]:
        inst = STATE.market.get(alert["symbol"])
        if not inst or not alert["enabled"]:
            continue
        stock, _ = STATE.market.quote(inst["symbol"], now)
        t, kind = alert["thresholdValue"], alert["alertType"]
        hit = {"percent_above": stock["percent"] >= t, "percent_below": stock["percent"] <= -abs(t),
               "price_above": stock["current"] >= t, "price_below": stock["current"] <= t}[kind]
        last = parse_iso(alert["lastTriggeredAt"]) if alert["lastTriggeredAt"] else None
        if hit and (last is None or (now - last).total_seconds() >= alert["cooldownMinutes"] * 60):
            alert["lastTriggeredAt"] = iso(now)
            note = {"accountId": acc["accountId"], "type": "alert", "alertId": alert["id"], "symbol": alert["symbol"],
                    "alertType": kind, "current": stock["current"], "percent": stock["percent"], "at": iso(now)}
            STATE.record("notifications", note)
            STATE.publish("notifications", note, account=acc["accountId"])

def snapshot(sym, dataset, period, now):
    market = STATE.market
    inst = market.get(sym)
    base = {"symbol": sym, "dataset": dataset, "period": period, "serverAt": iso(now)}
    if inst is None or dataset not in ("quote", "chart", "depth"):
        return {**base, "generation": 0, "sourceAt": "", "status": "unavailable", "capability": "unsupported", "payload": {}}
    stock, generation = market.quote(sym, now)
    base.update(generation=generation, sourceAt=stock["updatedAt"], status="ready", capability="supported")
    if dataset == "quote":
        return {**base, "payload": stock}
    if dataset == "depth":
        book, _ = market.order_book(sym, now)
        if not book["levels"]:
            return {**base, "status": "unsupported", "capability": "unsupported", "payload": book}
        return {**base, "payload": book}
    return {**base, "payload": market.chart(sym, period, now)}

def app_update():
    info = dict(STATE.data["appUpdate"])
    info.update(STATE.ctl.get("appUpdate") or {})
    name = f"quanolin-{info['versionName']}.apk"
    blob = apk_bytes(info["versionName"], int(info.get("apkBytes", 65536)))
    out = {"available": True, "versionCode": int(info["versionCode"]), "versionName": info["versionName"],
           "downloadUrl": f"/downloads/{name}", "sha256": hashlib.sha256(blob).hexdigest(), "sizeBytes": len(blob),
           "releaseNotes": info.get("releaseNotes", ""), "fallbackDownloadUrls": []}
    out.update({k: v for k, v in info.items() if k in out and k not in ("versionCode", "versionName")})
    return out, name, blob

def apk_bytes(version, size):
    chunks, seed = [f"QuanoLin stand-in update package {version}\n".encode()], hashlib.sha256(version.encode()).digest()
    while sum(map(len, chunks)) < size:
        seed = hashlib.sha256(seed).digest()
        chunks.append(seed)
    return b"".join(chunks)[:size]

# ---- Routes
ROUTES = []

def route(method, pattern, auth=True):
    def deco(fn):
        ROUTES.append((method, re.compile("^" + pattern + "$"), fn, auth))
        return fn
    return deco

class Req:
    def __init__(self, handler, acc, query, body, match, now):
        self.h, self.acc, self.q, self.body, self.m, self.now = handler, acc, query, body, match, now

    def arg(self, name, default=""):
        return self.q.get(name, [default])[0]

    def obj(self):
        if not isinstance(self.body, dict):
            raise ApiError(400, "请求体必须是 JSON 对象", "bad_request")
        return self.body

    def inst(self):
        return STATE.market.require(unquote(self.m["symbol"]))

    def symbols(self, key="symbols", limit=100):
        raw = self.obj().get(key)
        if not isinstance(raw, list):
            raise ApiError(400, f"{key} 必须是数组", "bad_request")
        out = []
        for s in raw:
            s = normalize_symbol(s)
            if s and s not in out:
                out.append(s)
        return out[:limit]

@route("POST", "/api/xueqiu/credential", auth=False)
def bind_credential(r):
    body = r.obj()
    cookie = body.get("cookie") or (f"{body.get('name')}={body.get('value')}" if body.get("name") else "")
    uid = cookie_uid(cookie)
    STATE.record("credentials", {"userId": uid or None, "sourceUrl": str(body.get("sourceUrl", ""))[:300],
                                 "cookieNames": [p.split("=")[0].strip() for p in str(cookie).split(";") if "=" in p],
                                 "at": iso(r.now)})
    if not uid:
        raise ApiError(401, "未识别到雪球账号。请先在网页完成登录，再点击保存。", "credential_invalid")
    hint = parse_hint(body.get("profileHint"))
    if str(hint.get("userId") or uid) != uid:
        hint = {}
    known = STATE.data["xueqiu"]["users"].get(uid, {})
    profile = {"screenName": hint.get("screenName") or known.get("screenName") or f"雪球用户{uid}",
               "description": hint.get("description") or known.get("description", ""),
               "avatarUrl": hint.get("avatarUrl") or known.get("avatarUrl", "")}
    acc = STATE.accounts.get(f"xueqiu-{uid}")
    if acc is None:
        acc = STATE.accounts[f"xueqiu-{uid}"] = new_account(uid, profile)
        server_watch_sync(acc, r.now)
        server_cube_sync(acc, r.now)
    else:
        acc.update(profile, token=secrets.token_urlsafe(32))
    acc["boundAt"] = iso(r.now)
    return profile_json(acc)

@route("DELETE", "/api/account")
def delete_account(r):
    STATE.accounts.pop(r.acc["accountId"], None)
    for stream in [s for s in STATE.streams if s.account == r.acc["accountId"]]:
        stream.close()
    return {"status": "unbound", "accountId": r.acc["accountId"], "message": "已解除绑定"}

def approve_ops(r, code, valid, hint):
    if not valid:
        raise ApiError(400, hint, "bad_code")
    pending = STATE.ctl.get("opsCodes")
    if pending is not None:
        if code not in pending:
            raise ApiError(404, "授权码无效或已过期", "unknown_code")
        pending.remove(code)
    STATE.record("opsApprovals", {"accountId": r.acc["accountId"], "code": code, "path": r.h.path, "at": iso(r.now)})
    return {"status": "approved", "message": "已批准网页登录", "data": {"approved": True, "code": code}}

@route("POST", "/api/ops/login/approve")
def ops_approve(r):
    code = str(r.obj().get("code", ""))
    return approve_ops(r, code, bool(re.fullmatch(r"\d{6}", code)), "请输入网页上的 6 位授权码")

@route("POST", "/api/ops/login")
def ops_login(r):
    code = str(r.obj().get("code", "")).strip()
    return approve_ops(r, code, bool(re.fullmatch(r"[0-9A-Za-z]{4,8}", code)), "授权码应为 4 到 8 位字母或数字")

@route("GET", "/api/app/bootstrap")
def bootstrap(r):
    acc, now = r.acc, r.now
    try:
        since = int(r.arg("cursor", "0") or 0)
    except ValueError:
        since = 0
    oldest = STATE.log[0]["id"] if STATE.log else STATE.cursor
    resync = since > STATE.cursor or (0 < since < oldest - 1 and len(STATE.log) >= 1000)
    return {"accountBound": True, "marketHubEnabled": bool(STATE.ctl["marketHubEnabled"]), "cursor": STATE.cursor,
            "resyncRequired": resync, "moduleVersions": dict(acc["moduleVersions"]),
            "watchlist": watchlist_json(acc, now), "watchlistTags": sorted(acc["tags"], key=lambda t: t["sortOrder"]),
            "sortPreferences": [{"group": g, **p} for g, p in acc["sortPreferences"].items()],
            "filterPreference": acc["filterPreference"],
            "snapshots": [snapshot(e["symbol"], "quote", "", now) for e in acc["watchlist"] if STATE.market.get(e["symbol"])]}

@route("POST", "/api/market/snapshots/batch")
def snapshots_batch(r):
    body = r.obj()
    items = body.get("items")
    if not isinstance(items, list):
        raise ApiError(400, "items 必须是数组", "bad_request")
    out = []
    for item in items[:100]:
        if not isinstance(item, dict):
            continue
        sym = normalize_symbol(item.get("symbol"))
        known = item.get("knownGenerations") if isinstance(item.get("knownGenerations"), dict) else {}
        datasets = [str(d).lower() for d in item.get("datasets") or ["quote"]]
        for dataset in datasets:
            periods = [str(p).lower() for p in item.get("periods") or []] if dataset == "chart" else [""]
            for period in periods or ["minute"]:
                snap = snapshot(sym, dataset, period, r.now)
                if snap["status"] == "ready" and num(known.get(f"{dataset}:{period}"), -1) >= snap["generation"]:
                    continue
                out.append(snap)
    cursor = num(body.get("cursor"), 0)
    return {"snapshots": out, "cursor": STATE.cursor, "resyncRequired": cursor > STATE.cursor}

@route("PUT", "/api/market/interest")
@route("POST", "/api/market/interest")
def market_interest(r):
    symbols = r.symbols()
    r.acc["interest"] = symbols
    STATE.record("interest", {"accountId": r.acc["accountId"], "symbols": symbols, "at": iso(r.now)})
    return {"status": "ok", "symbols": symbols, "supported": [s for s in symbols if STATE.market.get(s)]}

@route("GET", r"/api/stocks/(?P<symbol>[^/]+)")
def stock_detail(r):
    inst = r.inst()
    return {**stock_for(r.acc, inst["symbol"], r.now), "nameEn": inst["nameEn"], "region": inst["region"], "board": inst["board"]}

@route("GET", "/api/v2/market/search")
def market_search(r):
    query = r.arg("query").strip()
    region, asset = r.arg("region").strip().upper(), r.arg("assetType").strip().lower()
    try:
        limit = max(1, min(50, int(r.arg("limit", "30") or 30)))
    except ValueError:
        limit = 30
    if not query:
        return {"items": [], "total": 0}
    qu, qn, ql = query.upper(), normalize_symbol(query), query.lower()
    scored = []
    for inst in STATE.market.inst.values():
        if region not in ("", "ALL") and inst["region"] != region:
            continue
        if asset not in ("", "all") and inst["assetType"] != asset:
            continue
        words = inst["pinyin"].split()
        ranks = [0 if inst["symbol"] in (qu, qn) else None, 1 if qu in inst["symbol"] else None,
                 2 if query in inst["name"] else None,
                 3 if "".join(words).startswith(ql) or "".join(w[0] for w in words).startswith(ql) else None,
                 4 if ql in inst["nameEn"].lower() else None]
        rank = min((x for x in ranks if x is not None), default=None)
        if rank is not None:
            scored.append((rank, inst["symbol"], STATE.market.instrument(inst)))
    scored.sort(key=lambda x: x[:2])
    return {"items": [x[2] for x in scored[:limit]], "total": len(scored)}

def compare_items(r, symbols):
    items = []
    for sym in symbols[:4]:
        inst = STATE.market.get(sym)
        if inst:
            quote = STATE.market.quote(inst["symbol"], r.now)[0]
            items.append({"instrument": STATE.market.instrument(inst), "quote": quote, "dayChangePercent": quote["percent"],
                          "monthChangePercent": STATE.market.change_over(inst["symbol"], r.now, 21),
                          "yearChangePercent": STATE.market.change_over(inst["symbol"], r.now, 250)})
    if not items:
        raise ApiError(404, "没有可对比的行情", "unknown_symbol")
    return items

@route("GET", "/api/v2/market/compare")
def compare_v2(r):
    symbols = [normalize_symbol(s) for s in r.arg("symbols").split(",") if s.strip()]
    return {"data": {"items": compare_items(r, list(dict.fromkeys(symbols)))}}

@route("POST", "/api/market/compare")
def compare_v1(r):
    rows = []
    for item in compare_items(r, r.symbols()):
        q = item["quote"]
        rows.append({"symbol": q["symbol"], "current": q["current"], "changePercent": q["percent"], "amount": q["amount"],
                     **{k: q[k] for k in ("amplitude", "peTtm", "peDynamic", "peStatic", "marketCapital",
                                          "tradingStatus", "marketStatus", "updatedAt") if q.get(k) not in (None, 0.0)}})
    return {"rows": rows}

@route("GET", "/api/v2/alerts")
def list_alerts(r):
    evaluate_alerts(r.acc, r.now)
    return [drop_none(a) for a in r.acc["alerts"]]

@route("POST", "/api/v2/alerts")
def save_alert(r):
    body = r.obj()
    sym = normalize_symbol(body.get("symbol"))
    STATE.market.require(sym)
    kind = str(body.get("alertType", ""))
    threshold = num(body.get("thresholdValue"))
    if kind not in ALERT_TYPES:
        raise ApiError(400, f"不支持的提醒类型：{kind}", "bad_alert_type")
    if threshold is None:
        raise ApiError(400, "请填写有效的提醒阈值", "bad_threshold")
    cooldown = int(max(5, min(1440, num(body.get("cooldownMinutes"), 30))))
    alert = next((a for a in r.acc["alerts"] if a["symbol"] == sym and a["alertType"] == kind), None)
    if alert is None:
        alert = {"id": f"alert-{r.acc['nextAlert']}", "symbol": sym, "alertType": kind, "lastTriggeredAt": None}
        r.acc["nextAlert"] += 1
        r.acc["alerts"].append(alert)
    alert.update(thresholdValue=threshold, enabled=bool(body.get("enabled", True)), cooldownMinutes=cooldown)
    STATE.bump(r.acc, "alerts")
    return drop_none(alert)

@route("DELETE", r"/api/v2/alerts/(?P<id>[^/]+)")
def delete_alert(r):
    alert_id = unquote_plus(r.m["id"])
    before = len(r.acc["alerts"])
    r.acc["alerts"] = [a for a in r.acc["alerts"] if a["id"] != alert_id]
    if len(r.acc["alerts"]) == before:
        raise ApiError(404, "提醒不存在", "unknown_alert")
    STATE.bump(r.acc, "alerts")
    return {"status": "deleted", "id": alert_id}

@route("GET", "/api/watchlist/sync")
def get_watch_sync(r):
    if r.acc["watchSync"]["status"] == "pending":
        return server_watch_sync(r.acc, r.now)
    return watch_sync_json(r.acc, r.now)

@route("GET", "/api/watchlist/quotes")
def watchlist_quotes(r):
    stocks = watchlist_json(r.acc, r.now)
    missing = sum(1 for s in stocks if not s["quoteReliable"])
    return {"status": "quotes_refreshed" if stocks and not missing else "quote_unavailable" if stocks else "no_stocks",
            "message": f"已更新 {len(stocks) - missing} 只自选股行情", "stocks": stocks, "updatedAt": iso(r.now),
            "diagnostics": f"unavailable={missing}" if missing else ""}

@route("POST", "/api/watchlist/client-sync")
def client_watch_sync(r):
    body = r.obj()
    stocks = body.get("stocks")
    if not isinstance(stocks, list) or not all(isinstance(s, dict) for s in stocks):
        raise ApiError(400, "stocks 必须是对象数组", "bad_request")
    merge_watchlist(r.acc, stocks)
    count = len(r.acc["watchlist"])
    r.acc["watchSync"] = {"status": "synced" if count else "no_stocks", "message": f"已同步 {count} 只自选股",
                          "updatedAt": iso(r.now), "diagnostics": f"source={str(body.get('source', ''))[:120]}"}
    return watch_sync_json(r.acc, r.now)

@route("POST", "/api/watchlist/reorder")
def reorder_watchlist(r):
    order = r.symbols(limit=10000)
    by_symbol = {e["symbol"]: e for e in r.acc["watchlist"]}
    first = [by_symbol[s] for s in order if s in by_symbol]
    r.acc["watchlist"] = first + [e for e in r.acc["watchlist"] if e not in first]
    STATE.record("orders", {"accountId": r.acc["accountId"], "kind": "stocks", "ids": order, "at": iso(r.now)})
    STATE.bump(r.acc, "watchlist")
    return watchlist_json(r.acc, r.now)

@route("PUT", r"/api/watchlist/sort-preferences/(?P<group>[^/]+)")
def put_sort_pref(r):
    group, body = unquote_plus(r.m["group"]).strip(), r.obj()
    field = body.get("field", "Custom")
    if not group or field not in SORT_FIELDS:
        raise ApiError(400, f"不支持的排序字段：{field}", "bad_sort_field")
    pref = {"field": field, "ascending": bool(body.get("ascending", field != "Percent"))}
    r.acc["sortPreferences"][group] = pref
    STATE.bump(r.acc, "sortPreferences")
    return {"group": group, **pref}

@route("PUT", "/api/watchlist/filter-preference")
def put_filter_pref(r):
    body, pref = r.obj(), empty_filter()
    boards = body.get("boards") or []
    if not isinstance(boards, list):
        raise ApiError(400, "boards 必须是数组", "bad_request")
    pref["boards"] = sorted({str(b).strip() for b in boards if str(b).strip()})
    for key in pref:
        if key != "boards" and body.get(key) is not None:
            if num(body[key]) is None:
                raise ApiError(400, f"{key} 必须是数字", "bad_request")
            pref[key] = num(body[key])
    r.acc["filterPreference"] = pref
    STATE.bump(r.acc, "filterPreference")
    return pref

def tag_fields(r, tag_id=None):
    body = r.obj()
    name = str(body.get("name", "")).strip()
    if not name or len(name) > 12:
        raise ApiError(400, "标签名称需为 1 到 12 个字", "bad_tag_name")
    if any(t["name"].lower() == name.lower() and t["id"] != tag_id for t in r.acc["tags"]):
        raise ApiError(409, "已有同名标签", "duplicate_tag")
    color = str(body.get("color") or "")
    palette = STATE.data["tagPalette"]
    if not re.fullmatch(r"#[0-9A-Fa-f]{6}", color):
        color = min(palette, key=lambda c: (sum(t["color"] == c for t in r.acc["tags"]), palette.index(c)))
    order = body.get("sortOrder")
    return name, color.upper(), int(order) if num(order) is not None else None

@route("POST", "/api/watchlist/tags")
def create_tag(r):
    name, color, order = tag_fields(r)
    tag = {"id": f"tag-{r.acc['nextTag']}", "name": name, "color": color,
           "sortOrder": order if order is not None else max([t["sortOrder"] for t in r.acc["tags"]] + [-1]) + 1}
    r.acc["nextTag"] += 1
    r.acc["tags"].append(tag)
    STATE.bump(r.acc, "watchlistTags")
    return dict(tag)

def require_tag(acc, tag_id):
    tag = next((t for t in acc["tags"] if t["id"] == tag_id), None)
    if tag is None:
        raise ApiError(404, "标签不存在", "unknown_tag")
    return tag

@route("PUT", r"/api/watchlist/tags/(?P<id>[^/]+)")
def update_tag(r):
    tag = require_tag(r.acc, unquote(r.m["id"]))
    name, color, order = tag_fields(r, tag["id"])
    tag.update(name=name, color=color, sortOrder=tag["sortOrder"] if order is None else order)
    STATE.bump(r.acc, "watchlistTags", "watchlist")
    return dict(tag)

@route("DELETE", r"/api/watchlist/tags/(?P<id>[^/]+)")
def delete_tag(r):
    tag = require_tag(r.acc, unquote(r.m["id"]))
    r.acc["tags"].remove(tag)
    for entry in r.acc["watchlist"]:
        if entry.get("tagId") == tag["id"]:
            entry["tagId"] = None
    STATE.bump(r.acc, "watchlistTags", "watchlist")
    return {"status": "deleted", "id": tag["id"]}

@route("POST", "/api/watchlist/tags/reorder")
def reorder_tags(r):
    ids = r.obj().get("ids")
    if not isinstance(ids, list):
        raise ApiError(400, "ids 必须是数组", "bad_request")
    ids = [str(i) for i in ids]
    ordered = sorted(r.acc["tags"], key=lambda t: (ids.index(t["id"]) if t["id"] in ids else len(ids), t["sortOrder"]))
    for index, tag in enumerate(ordered):
        tag["sortOrder"] = index
    STATE.record("orders", {"accountId": r.acc["accountId"], "kind": "tags", "ids": ids, "at": iso(r.now)})
    STATE.bump(r.acc, "watchlistTags")
    return sorted(r.acc["tags"], key=lambda t: t["sortOrder"])

def assign_tag(r, symbols, tag_id):
    if tag_id is not None:
        require_tag(r.acc, str(tag_id))
    entries = [watch_entry(r.acc, s) for s in symbols]
    if not any(entries):
        raise ApiError(404, "自选股中没有这些股票", "not_in_watchlist")
    for entry in filter(None, entries):
        entry["tagId"] = None if tag_id is None else str(tag_id)
    STATE.bump(r.acc, "watchlist")
    return watchlist_json(r.acc, r.now)

@route("POST", r"/api/watchlist/stocks/(?P<symbol>[^/]+)/tag")
def assign_one(r):
    return assign_tag(r, [normalize_symbol(unquote(r.m["symbol"]))], r.obj().get("tagId"))

@route("POST", "/api/watchlist/stocks/tags")
@route("PUT", "/api/watchlist/tag")
def assign_many(r):
    return assign_tag(r, r.symbols(), r.obj().get("tagId"))

@route("GET", r"/api/watchlist/stocks/(?P<symbol>[^/]+)/tag-suggestions")
def tag_suggestions(r):
    sym = normalize_symbol(unquote(r.m["symbol"]))
    inst = STATE.market.get(sym)
    if inst is None:
        return []
    entry = watch_entry(r.acc, sym)
    current = next((t["name"] for t in r.acc["tags"] if entry and t["id"] == entry.get("tagId")), None)
    palette = STATE.data["tagPalette"]
    existing = {t["name"]: t["color"] for t in r.acc["tags"]}
    return [{"name": s["name"], "reason": s["reason"],
             "color": existing.get(s["name"]) or palette[int(hashlib.md5(s["name"].encode()).hexdigest(), 16) % len(palette)]}
            for s in inst["tags"] if s["name"] != current]

@route("POST", "/api/cubes/relay-heartbeat")
def relay_heartbeat(r):
    body = r.obj()
    status = str(body.get("status", "")).strip()[:32]
    if not status:
        raise ApiError(400, "缺少 status", "bad_request")
    beat = {"accountId": r.acc["accountId"], "status": status, "detail": str(body.get("detail", ""))[:500],
            "deviceModel": str(body.get("deviceModel", ""))[:100], "observedAt": iso(r.now)}
    r.acc["relay"] = beat
    STATE.record("heartbeats", beat)
    return {"status": "ok", "relayStatus": status, "observedAt": beat["observedAt"]}

@route("GET", r"/api/cubes/(?P<symbol>[^/]+)/holdings")
def cube_holdings(r):
    record = require_cube(r.acc, unquote(r.m["symbol"]))
    rows = []
    for h in sorted(record["holdings"], key=lambda x: -x["weight"]):
        inst = STATE.market.get(h["stockSymbol"])
        change = STATE.market.quote(inst["symbol"], r.now)[0]["percent"] if inst else 0.0
        rows.append({"stockName": h["stockName"], "stockSymbol": h["stockSymbol"], "weight": h["weight"], "change": change})
    return rows

@route("POST", "/api/devices/push-token")
def push_token(r):
    body = r.obj()
    platform, token = str(body.get("platform", "")).strip(), str(body.get("pushToken", "")).strip()
    if not platform or not token:
        raise ApiError(400, "缺少 platform 或 pushToken", "bad_request")
    records = STATE.records["pushTokens"]
    records[:] = [t for t in records if not (t["accountId"] == r.acc["accountId"] and t["pushToken"] == token)]
    STATE.record("pushTokens", {"accountId": r.acc["accountId"], "platform": platform, "pushToken": token,
                                "appVersionCode": body.get("appVersionCode"), "appVersionName": body.get("appVersionName"),
                                "at": iso(r.now)})
    return {"status": "registered", "platform": platform}

@route("POST", "/api/client/logs", auth=False)
def client_logs(r):
    body = r.obj()
    level, message = str(body.get("level", "")).lower(), str(body.get("message", ""))
    if level not in ("debug", "info", "warn", "error") or not message:
        raise ApiError(400, "日志格式不正确", "bad_request")
    STATE.record("clientLogs", {"accountId": r.acc["accountId"] if r.acc else None, "level": level,
                                "area": str(body.get("area", ""))[:48], "message": message[:160],
                                "detail": str(body.get("detail", ""))[:900], "app": r.h.headers.get("X-QuanoLin-App"),
                                "at": iso(r.now)})
    return {"status": "ok"}

# Routes whose whole job is one expression
route("GET", "/api/xueqiu/profile")(lambda r: profile_json(r.acc))
route("GET", "/api/market-data/rules")(lambda r: dict(STATE.data["marketDataRules"]))
route("GET", r"/api/stocks/(?P<symbol>[^/]+)/quote")(lambda r: STATE.market.quote(r.inst()["symbol"], r.now)[0])
route("GET", r"/api/stocks/(?P<symbol>[^/]+)/chart")(lambda r: STATE.market.chart(r.inst()["symbol"], r.arg("period").strip().lower(), r.now))
route("GET", r"/api/stocks/(?P<symbol>[^/]+)/orderbook")(lambda r: STATE.market.order_book(r.inst()["symbol"], r.now)[0])
route("GET", "/api/watchlist")(lambda r: watchlist_json(r.acc, r.now))
route("POST", "/api/watchlist/sync")(lambda r: server_watch_sync(r.acc, r.now))
route("POST", "/api/watchlist/refresh")(lambda r: watchlist_json(r.acc, r.now))
route("GET", "/api/watchlist/sort-preferences")(lambda r: [{"group": g, **p} for g, p in r.acc["sortPreferences"].items()])
route("GET", "/api/watchlist/filter-preference")(lambda r: r.acc["filterPreference"])
route("GET", "/api/watchlist/tags")(lambda r: sorted(r.acc["tags"], key=lambda t: t["sortOrder"]))
route("GET", "/api/cubes")(lambda r: cubes_json(r.acc, r.now))
route("POST", "/api/cubes/sync")(lambda r: server_cube_sync(r.acc, r.now))
route("POST", "/api/cubes/client-followed-sync")(lambda r: client_cube_sync(r.acc, r.obj(), r.now, followed=True))
route("POST", "/api/cubes/client-batch-sync")(lambda r: client_cube_sync(r.acc, r.obj(), r.now, followed=False))
route("GET", r"/api/cubes/(?P<symbol>[^/]+)/rebalances")(lambda r: require_cube(r.acc, unquote(r.m["symbol"]))["rebalances"])
route("GET", "/api/app-update", auth=False)(lambda r: app_update()[0])

def apply_control(body, now):
    unknown = sorted(set(body) - set(CONTROL_KEYS))
    if unknown:
        raise ApiError(400, f"unknown control keys: {unknown}; allowed: {list(CONTROL_KEYS)}", "bad_control")
    if body.get("reset"):
        STATE.reset()
        now = STATE.now()
    for key in CONTROL_DEFAULTS:
        if key in body:
            STATE.ctl[key] = [str(c) for c in body[key]] if key == "opsCodes" and body[key] is not None else body[key]
    if "clock" in body and body["clock"] and parse_iso(body["clock"]) is None:
        raise ApiError(400, "clock must be an ISO-8601 time", "bad_control")
    now = STATE.now()
    if body.get("streamGone") or body.get("closeStreams"):
        for stream in list(STATE.streams):
            stream.close()
    if body.get("pushQuote"):
        push = dict(body["pushQuote"])
        inst = STATE.market.require(push.get("symbol"))
        sym = inst["symbol"]
        if push.get("clear"):
            STATE.market.overrides.pop(sym, None)
        else:
            STATE.market.overrides[sym] = (push, STATE.next_cursor())
        base = {**STATE.market.quote(sym, now)[0], "updatedAt": push.get("updatedAt") or iso(now, TZ[inst["region"]])}
        if not push.get("clear"):
            STATE.market.overrides[sym][0]["updatedAt"] = base["updatedAt"]
        for acc in STATE.accounts.values():
            if any(a["symbol"] == sym for a in acc["alerts"]):
                evaluate_alerts(acc, now)
        generation = STATE.market.quote(sym, now)[1]
        if push.get("event") == "quote":
            STATE.publish("quote", {"symbol": sym, "type": "quote", "generation": generation, "sourceAt": base["updatedAt"],
                                    "serverAt": iso(now), "status": "ready", "capability": "supported", "payload": base}, symbols=[sym])
        else:
            STATE.publish("quotes", [base], symbols=[sym])
    if body.get("pushEvent"):
        ev = body["pushEvent"]
        if not isinstance(ev, dict) or not ev.get("event"):
            raise ApiError(400, "pushEvent needs {event, data, symbols?, accountId?}", "bad_control")
        symbols = [normalize_symbol(s) for s in ev["symbols"]] if ev.get("symbols") else None
        STATE.publish(str(ev["event"]), ev.get("data", {}), symbols=symbols, account=ev.get("accountId"))
    return {"status": "ok", "cursor": STATE.cursor, "control": {k: STATE.ctl[k] for k in CONTROL_DEFAULTS}}

def state_json():
    accounts = []
    for acc in STATE.accounts.values():
        accounts.append({**{k: acc[k] for k in ("accountId", "userId", "token", "screenName", "watchSync", "tags",
                                                   "sortPreferences", "filterPreference", "alerts", "relay", "interest",
                                                   "moduleVersions", "cubeSyncAt")},
                         "watchlist": [{"symbol": e["symbol"], "tagId": e.get("tagId")} for e in acc["watchlist"]],
                         "cubes": {s: {"status": c.get("status"), "holdings": len(c["holdings"]),
                                       "rebalances": len(c["rebalances"]), "sourceType": c["sourceType"]}
                                   for s, c in acc["cubes"].items()}})
    return {"cursor": STATE.cursor, "now": iso(STATE.now()), "control": {k: STATE.ctl[k] for k in CONTROL_DEFAULTS},
            "accounts": accounts, **STATE.records,
            "overrides": {s: v[0] for s, v in STATE.market.overrides.items()},
            "streams": [{"accountId": s.account, "symbols": sorted(s.symbols), "requestId": s.request_id} for s in STATE.streams],
            "events": [{k: (sorted(v) if isinstance(v, set) else v) for k, v in e.items()} for e in STATE.log[-50:]]}

# ---- HTTP plumbing
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "QuanoLinStandIn/1.0"
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send_body(self, status, payload, content_type="application/json; charset=utf-8", extra=None, head=False):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
        encoding = None
        if not head and len(data) > 1024 and "gzip" in self.headers.get("Accept-Encoding", "") and content_type.startswith("application/json"):
            data, encoding = gzip.compress(data, 6), "gzip"
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        if encoding:
            self.send_header("Content-Encoding", encoding)
        if self.headers.get("X-Request-Id"):
            self.send_header("X-Request-Id", self.headers["X-Request-Id"])
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if not raw.strip():
            return {}
        try:
            return json.loads(raw.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise ApiError(400, "请求体不是有效的 JSON", "bad_json")

    def account(self, required):
        user, token = self.headers.get("X-QuanoLin-User", ""), self.headers.get("X-QuanoLin-Token", "")
        acc = STATE.accounts.get(user)
        if acc and token and hmac.compare_digest(acc["token"].encode(), token.encode()):
            return acc
        if required:
            raise ApiError(401, "请先绑定雪球账号后使用雪屋。", "unauthorized")
        return None

    def dispatch(self, method):
        parts = urlsplit(self.path)
        path, query = parts.path, parse_qs(parts.query, keep_blank_values=True)
        status = 500
        try:
            body = self.read_body() if method in ("POST", "PUT", "DELETE") else {}
            if path == "/__control" and method == "POST":
                with STATE.lock:
                    status = 200
                    return self.send_body(200, apply_control(body if isinstance(body, dict) else {}, STATE.now()))
            if path == "/__state" and method == "GET":
                with STATE.lock:
                    status = 200
                    return self.send_body(200, state_json())
            if path.startswith("/downloads/") and method in ("GET", "HEAD"):
                status = self.serve_download(path, method == "HEAD")
                return
            for prefix, code in (STATE.ctl.get("failPaths") or {}).items():
                if path.startswith(prefix):
                    raise ApiError(int(code), f"stand-in forced failure HTTP {code}", "forced_failure")
            if path == "/api/app/stream" and method == "GET":
                status = self.serve_stream(query)
                return
            allowed = [m for m, rx, _, _ in ROUTES if rx.match(path)]
            target = next(((rx.match(path), fn, auth) for m, rx, fn, auth in ROUTES if m == method and rx.match(path)), None)
            if target is None:
                raise ApiError(405 if allowed else 404, "接口不存在" if not allowed else f"不支持的方法 {method}", "not_found")
            match, fn, auth = target
            with STATE.lock:
                req = Req(self, self.account(auth), query, body, match, STATE.now())
                result = fn(req)
            status = 200
            self.send_body(200, result)
        except ApiError as error:
            status = error.status
            self.send_body(error.status, error.body)
        except (BrokenPipeError, ConnectionResetError):
            status = 499
        except Exception as error:  # keep the server alive and say what broke
            status = 500
            self.send_body(500, {"error": "internal", "message": f"服务暂时不可用（{type(error).__name__}: {error}）"})
        finally:
            with STATE.lock:
                STATE.record("requests", {"method": method, "path": path, "status": status,
                                          "user": self.headers.get("X-QuanoLin-User"), "app": self.headers.get("X-QuanoLin-App"),
                                          "requestId": self.headers.get("X-Request-Id")}, limit=500)

    def serve_download(self, path, head):
        with STATE.lock:
            _, name, blob = app_update()
        if unquote(path[len("/downloads/"):]) != name:
            raise ApiError(404, "安装包不存在", "not_found")
        start, end, status = 0, len(blob) - 1, 200
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", ""))
        if m and (m[1] or m[2]):
            start = int(m[1]) if m[1] else max(0, len(blob) - int(m[2]))
            end = min(int(m[2]), len(blob) - 1) if m[1] and m[2] else len(blob) - 1
            if start > end:
                raise ApiError(416, "range not satisfiable", "bad_range")
            status = 206
        extra = {"Accept-Ranges": "bytes", "ETag": '"%s"' % hashlib.sha256(blob).hexdigest()[:16]}
        if status == 206:
            extra["Content-Range"] = f"bytes {start}-{end}/{len(blob)}"
        self.send_body(status, blob[start:end + 1], "application/vnd.android.package-archive", extra, head)
        return status

    def serve_stream(self, query):
        with STATE.lock:
            acc = self.account(True)
            if STATE.ctl.get("streamGone"):
                raise ApiError(410, "行情增量已过期，请从 cursor=0 重新连接", "stream_gone", cursor=STATE.cursor)
            symbols = list(dict.fromkeys(normalize_symbol(s) for s in query.get("symbols", [""])[0].split(",") if s.strip()))[:100]
            if not symbols:
                raise ApiError(400, "symbols 不能为空", "bad_request")
            try:
                since = int(query.get("cursor", ["0"])[0] or 0)
            except ValueError:
                since = 0
            stream = Stream(acc["accountId"], set(symbols), self.headers.get("X-Request-Id"))
            oldest = STATE.log[0]["id"] if STATE.log else STATE.cursor + 1
            initial = []
            if since > STATE.cursor or (0 < since < oldest - 1 and len(STATE.log) >= 1000):
                initial.append({"id": STATE.cursor, "event": "resync_required", "data": {"cursor": STATE.cursor}})
            elif since > 0:
                initial.extend(e for e in STATE.log if e["id"] > since and STATE.matches(stream, e))
            initial.append({"id": STATE.cursor, "event": "cursor", "data": STATE.cursor})
            now = STATE.now()
            last_sent = {}
            quotes = []
            for sym in symbols:
                if STATE.market.get(sym):
                    quotes.append(stock_for(acc, sym, now))
                    last_sent[sym] = STATE.market.quote(sym, now)[1]
            if quotes:
                initial.append({"id": STATE.cursor, "event": "quotes", "data": quotes})
            STATE.streams.append(stream)
            max_seconds = num(STATE.ctl.get("streamMaxSeconds"))
        self.send_response(200)
        for k, v in (("Content-Type", "text/event-stream; charset=utf-8"), ("Cache-Control", "no-cache"),
                     ("Connection", "close"), ("X-Accel-Buffering", "no")):
            self.send_header(k, v)
        if self.headers.get("X-Request-Id"):
            self.send_header("X-Request-Id", self.headers["X-Request-Id"])
        self.end_headers()
        self.close_connection = True
        deadline = stream.opened_at + max_seconds if max_seconds else None
        last_write = last_tick = time.time()
        try:
            self.write_events(initial)
            while not STATE.stop.is_set():
                keep_alive = max(0.05, num(STATE.ctl.get("keepAliveMs"), 15000) / 1000)
                tick = max(0.2, num(STATE.ctl.get("streamTickMs"), 3000) / 1000)
                now_s = time.time()
                wait = min(keep_alive - (now_s - last_write), tick - (now_s - last_tick), 1.0)
                if deadline:
                    wait = min(wait, deadline - now_s)
                with stream.cond:
                    if not stream.queue and not stream.closed and wait > 0:
                        stream.cond.wait(wait)
                    pending, stream.queue = stream.queue, []
                    closed = stream.closed
                if pending:
                    self.write_events(pending)
                    last_write = time.time()
                if closed or (deadline and time.time() >= deadline):
                    break
                if time.time() - last_tick >= tick:
                    last_tick = time.time()
                    with STATE.lock:
                        now, changed = STATE.now(), []
                        acc = STATE.accounts.get(stream.account)
                        for sym in sorted(stream.symbols):
                            if STATE.market.get(sym):
                                generation = STATE.market.quote(sym, now)[1]
                                if last_sent.get(sym) != generation:
                                    last_sent[sym] = generation
                                    changed.append(stock_for(acc, sym, now))
                        cursor = STATE.next_cursor() if changed else None
                    if changed:
                        self.write_events([{"id": cursor, "event": "quotes", "data": changed}])
                        last_write = time.time()
                if time.time() - last_write >= keep_alive:
                    self.wfile.write(f": keep-alive {int(time.time() * 1000)}\n\n".encode())
                    self.wfile.flush()
                    last_write = time.time()
        except (BrokenPipeError, ConnectionResetError, OSError):
            pass
        finally:
            with STATE.lock:
                if stream in STATE.streams:
                    STATE.streams.remove(stream)
        return 200

    def write_events(self, events):
        out = []
        for e in events:
            out.append(f"id: {e['id']}\nevent: {e['event']}\ndata: {json.dumps(e['data'], ensure_ascii=False)}\n\n")
        self.wfile.write("".join(out).encode("utf-8"))
        self.wfile.flush()

for _verb in ("GET", "POST", "PUT", "DELETE", "HEAD"):
    setattr(Handler, "do_" + _verb, lambda self, verb=_verb: self.dispatch(verb))

def main(argv=None):
    global STATE
    parser = argparse.ArgumentParser(description="Stand-in for the QuanoLin backend (tests and local runs only).")
    parser.add_argument("--port", type=int, default=0, help="port to listen on; 0 picks a free one")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--data", default=DATA_PATH, help="market data JSON file")
    parser.add_argument("--certfile", help="serve HTTPS with this PEM certificate chain")
    parser.add_argument("--keyfile", help="private key for --certfile")
    parser.add_argument("--verbose", action="store_true", help="log each request to stderr")
    args = parser.parse_args(argv)
    with open(args.data, encoding="utf-8") as fh:
        STATE = State(json.load(fh))
    Handler.verbose = args.verbose
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    if args.certfile:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.certfile, args.keyfile)
        server.socket = context.wrap_socket(server.socket, server_side=True)

    def stop(*_):
        STATE.stop.set()
        threading.Thread(target=server.shutdown, daemon=True).start()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print(f"PORT {server.server_address[1]}", flush=True)
    try:
        server.serve_forever(poll_interval=0.2)
    finally:
        STATE.stop.set()
        server.server_close()

if __name__ == "__main__":
    main()
