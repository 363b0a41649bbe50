/*
 * Runs a login WebView and reports its results through Compose MutableState objects that the
 * caller owns: the current URL, error text, a profile hint, the logged-in flag and the visibility
 * of the web login. Each finished page goes through onPageFinished. It checks for a session
 * through hasLoggedInXueqiuWebSession now and again 800 ms later, injects a script that compacts
 * the page and gates its login button, adds a password panel in WebViews tagged
 * "quanolin-password", and then calls captureCubePage. Main-frame errors swap the page for
 * about:blank and hide the web login, unless an HTTP error comes during a verification request for
 * a bound account, in which case the page stays shown. A one-shot flag carries that case from the
 * error callback into the next onPageFinished.
 */
package com.quanolin.app

import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

/**
 * Holds no state of its own beyond keepVerificationNotice; everything it finds goes out through
 * the MutableState objects, cubeCapture and onFollowedCubesCaptured. isBound and
 * verificationRequest are fixed for the life of an instance, so a change to either needs a new
 * client.
 */
class LoginWebViewClient(
    private val currentUrl: MutableState<String>,
    private val webErrorMessage: MutableState<String>,
    private val isBound: Boolean,
    private val capturedProfileHint: MutableState<String>,
    private val webSessionLoggedIn: MutableState<Boolean>,
    private val showLoginWeb: MutableState<Boolean>,
    private val verificationRequest: Int,
    private val cubeCapture: CubeCaptureSession,
    private val onFollowedCubesCaptured: (String) -> Unit
) : WebViewClient() {
    /**
     * Set only by onReceivedHttpError in the verification case and read by the next
     * onPageFinished, so only the page after that error keeps its message; every finish resets it.
     */
    private var keepVerificationNotice = false

    /**
     * Order on each finished page: record the URL, clear any error (unless the page is the blank or
     * verification page an error handler left), check for a session, inject page scripts, then run
     * cube capture.
     */
    override fun onPageFinished(view: WebView, url: String) {
        currentUrl.value = url
        // The message set by the error handlers is kept when their about:blank load or the
        // verification error page finishes.
        if (url != "about:blank" && !keepVerificationNotice) {
            webErrorMessage.value = ""
        }
        keepVerificationNotice = false
        // First session check, made as soon as the page finishes; it does nothing while isBound is
        // true.
        updateWebLoginState(
            view = view,
            pageUrl = url,
            isBound = isBound,
            capturedProfileHint = capturedProfileHint,
            webSessionLoggedIn = webSessionLoggedIn,
            showLoginWeb = showLoginWeb
        )
        // Gives the session check a second look 800 ms later on the view's thread. It passes the
        // same url, but updateWebLoginState prefers view.url, so it checks the page the view shows
        // by then.
        view.postDelayed({
            updateWebLoginState(
                view = view,
                pageUrl = url,
                isBound = isBound,
                capturedProfileHint = capturedProfileHint,
                webSessionLoggedIn = webSessionLoggedIn,
                showLoginWeb = showLoginWeb
            )
        }, 800)
        // The window flag installs this once per document. compactLoginForm and
        // enforceVerificationLoginButton run at 120 ms and then every 450 ms; the interval stops
        // after four ticks (about 1.8 s), or as soon as compactLoginForm has seen an input and set
        // the positioned flag. Blocks wholly above the first input that are taller than 96 px and
        // wider than 42% of the viewport (over 168 px on a 400 px screen) are clipped to 52 px.
        // The login button is enabled only when the phone field is 1, a digit 3–9 and nine more
        // digits, and the code is 4 to 8 digits, e.g. 13912345678 and 1234.
        view.evaluateJavascript(
            """
            (function() {
              if (window.__quanolinLoginCompactInstalled) return;
              window.__quanolinLoginCompactInstalled = true;
              document.documentElement.style.height = '100%';
              document.body.style.minHeight = '100%';
              document.body.style.paddingBottom = '160px';
              var style = document.createElement('style');
              style.textContent = [
                'input,button{font-size:18px!important;}',
                'html,body{overflow-y:auto!important;overscroll-behavior:none!important;}',
                '.container-login{min-width:0!important;width:100%!important;height:auto!important;min-height:420px!important;overflow:visible!important;}',
                '.modal__login{max-width:100vw!important;left:50%!important;top:8px!important;transform:translateX(-50%) scale(.86)!important;transform-origin:top center!important;}',
                '.modal__login .modal-body,.modal__login .modal-content{max-width:100vw!important;}',
                '[class*=banner],[class*=slogan],[class*=download]{max-height:36px!important;overflow:hidden!important;margin:0!important;}',
                'footer,[class*=footer],[class*=copyright],[class*=links],[class*=risk]{display:none!important;}'
              ].join('');
              document.head.appendChild(style);
            
              function hidePageNoise() {
                var patterns = /(风险提示|A股开户|雪球基金|投资者教育|京ICP|京公网安备|营业执照|加入我们|关于雪球|证券业协会|广播电视节目|出版物经营许可证|人工智能服务登记)/;
                Array.prototype.slice.call(document.querySelectorAll('a,div,p,span,section,footer')).forEach(function(el) {
                  var text = (el.innerText || el.textContent || '').replace(/\s+/g, '');
                  if (text && patterns.test(text) && !el.querySelector('input') && !el.querySelector('button')) {
                    el.style.display = 'none';
                  }
                });
              }
            
              function allScrollParents(el) {
                var parents = [document.scrollingElement || document.documentElement, document.documentElement, document.body];
                var node = el && el.parentElement;
                while (node && node !== document.body) {
                  var overflow = window.getComputedStyle(node).overflowY;
                  if ((overflow === 'auto' || overflow === 'scroll') && node.scrollHeight > node.clientHeight) {
                    parents.push(node);
                  }
                  node = node.parentElement;
                }
                return parents;
              }
            
              function hideLargeBlocksAbove(firstField) {
                var firstTop = firstField.getBoundingClientRect().top;
                Array.prototype.slice.call(document.body.querySelectorAll('img,svg,canvas,section,header,div')).forEach(function(el) {
                  if (el.contains(firstField)) return;
                  var rect = el.getBoundingClientRect();
                  if (rect.top >= 0 && rect.bottom < firstTop && rect.height > 96 && rect.width > window.innerWidth * 0.42) {
                    el.style.maxHeight = '52px';
                    el.style.overflow = 'hidden';
                    el.style.marginTop = '0';
                    el.style.marginBottom = '0';
                  }
                });
              }
            
              function bringIntoTopHalf(target) {
                if (!target) return;
                var parents = allScrollParents(target);
                parents.forEach(function(parent) {
                  try {
                    var rect = target.getBoundingClientRect();
                    var parentRect = parent === document.body || parent === document.documentElement || parent === document.scrollingElement
                      ? { top: 0 }
                      : parent.getBoundingClientRect();
                    parent.scrollTop = Math.max(0, parent.scrollTop + rect.top - parentRect.top - 36);
                  } catch (e) {}
                });
                target.scrollIntoView({ block: 'start', inline: 'nearest' });
                window.scrollBy(0, -36);
              }
            
              function compactLoginForm() {
                var inputs = Array.prototype.slice.call(document.querySelectorAll('input'));
                if (!inputs.length) return;
                hideLargeBlocksAbove(inputs[0]);
                if (!window.__quanolinLoginPositioned) {
                  window.__quanolinLoginPositioned = true;
                  bringIntoTopHalf(document.activeElement && document.activeElement.tagName === 'INPUT' ? document.activeElement : inputs[0]);
                }
                hidePageNoise();
              }
            
              function enforceVerificationLoginButton() {
                if (document.getElementById('quanolin-password-login')) return;
                var inputs = Array.prototype.slice.call(document.querySelectorAll('input')).filter(function(input) {
                  return input.offsetParent !== null && input.type !== 'hidden' && input.type !== 'checkbox' && input.type !== 'password';
                });
                var phone = inputs.find(function(input) { return /(手机|手机号|phone|mobile)/i.test(input.placeholder || '') || input.type === 'tel'; });
                var code = inputs.find(function(input) { return input !== phone && /(验证码|code)/i.test(input.placeholder || ''); });
                var login = Array.prototype.slice.call(document.querySelectorAll('button')).find(function(button) {
                  return button.offsetParent !== null && (button.innerText || button.textContent || '').replace(/\s+/g, '') === '登录';
                });
                if (!phone || !code || !login) return;
                var update = function() {
                  var ready = /^1[3-9]\d{9}$/.test(phone.value.trim()) && /^\d{4,8}$/.test(code.value.trim());
                  login.disabled = !ready;
                  login.setAttribute('aria-disabled', ready ? 'false' : 'true');
                  login.style.opacity = ready ? '1' : '.45';
                  login.style.pointerEvents = ready ? 'auto' : 'none';
                };
                if (!login.__quanolinValidationInstalled) {
                  login.__quanolinValidationInstalled = true;
                  phone.addEventListener('input', update);
                  code.addEventListener('input', update);
                }
                update();
              }
            
              var attempts = 0;
              var timer = setInterval(function() {
                attempts += 1;
                compactLoginForm();
                enforceVerificationLoginButton();
                if (attempts >= 4 || window.__quanolinLoginPositioned) clearInterval(timer);
              }, 450);
              setTimeout(function() { compactLoginForm(); enforceVerificationLoginButton(); }, 120);
            })();
            """.trimIndent(),
            null
        )
        // The password panel is injected only into a WebView whose tag is "quanolin-password".
        if (view.tag == "quanolin-password") {
            // Every 250 ms, for up to 30 tries (about 7.5 s), the script walks React fiber links
            // (child, sibling, return) from at most 30 roots and 10000 fibers. The first instance
            // whose state has loginForm and a submit function is taken. #app stays in the DOM,
            // only hidden, so that component can still submit. The panel button is enabled only
            // with the box ticked, a trimmed username and a non-empty password. A click copies
            // loginForm with the new credentials, restores #app and calls submit in the setState
            // callback, once the new state is applied.
            view.evaluateJavascript(
                """
(function() {
  if (document.getElementById('quanolin-password-login')) return;

  function findLoginComponent() {
    var roots = [];
    Array.prototype.slice.call(document.querySelectorAll('*')).some(function(el) {
      Object.keys(el).forEach(function(key) {
        if (key.indexOf('__reactInternalInstance$') === 0 || key.indexOf('__reactFiber$') === 0) roots.push(el[key]);
      });
      return roots.length >= 20;
    });
    var stack = roots.slice(0, 30);
    var seen = [];
    while (stack.length && seen.length < 10000) {
      var fiber = stack.pop();
      if (!fiber || seen.indexOf(fiber) >= 0) continue;
      seen.push(fiber);
      var instance = fiber.stateNode;
      if (instance && instance.state && instance.state.loginForm && typeof instance.submit === 'function') return instance;
      if (fiber.child) stack.push(fiber.child);
      if (fiber.sibling) stack.push(fiber.sibling);
      if (fiber.return) stack.push(fiber.return);
    }
    return null;
  }

  function install(instance) {
    var app = document.getElementById('app');
    if (!app || !instance || document.getElementById('quanolin-password-login')) return false;
    app.style.visibility = 'hidden';
    app.style.position = 'absolute';
    app.style.pointerEvents = 'none';
    var panel = document.createElement('div');
    panel.id = 'quanolin-password-login';
    panel.innerHTML = [
      '<div class="quanolin-pwd-title">雪球账号密码登录</div>',
      '<input id="quanolin-pwd-user" type="text" inputmode="text" autocomplete="username" placeholder="手机号或邮箱">',
      '<input id="quanolin-pwd-pass" type="password" autocomplete="current-password" placeholder="登录密码">',
      '<label class="quanolin-pwd-consent"><input id="quanolin-pwd-agree" type="checkbox">我已阅读并同意雪球用户协议和隐私政策</label>',
      '<button id="quanolin-pwd-submit" type="button" disabled>登录</button>',
      '<div class="quanolin-pwd-note">密码仅提交给雪球网页，雪屋不会保存</div>'
    ].join('');
    var style = document.createElement('style');
    style.id = 'quanolin-password-style';
    style.textContent = [
      'html,body{margin:0!important;background:#fff!important;overflow:hidden!important;}',
      '#quanolin-password-login{position:fixed;inset:0;z-index:2147483647;box-sizing:border-box;width:100%;padding:16px 22px 12px;background:#fff;font-family:sans-serif;overflow:hidden;}',
      '.quanolin-pwd-title{font-size:19px;font-weight:650;color:#172033;margin:2px 0 14px;}',
      '#quanolin-password-login input{box-sizing:border-box;width:100%;height:48px;margin:0 0 10px;padding:0 14px;border:1px solid #d7e6fa;border-radius:8px;background:#f7faff;color:#172033;font-size:17px;outline:none;}',
      '#quanolin-password-login input:focus{border-color:#146ccf;box-shadow:0 0 0 2px rgba(20,108,207,.12);}',
      '.quanolin-pwd-consent{display:flex;align-items:center;gap:8px;color:#596579;font-size:13px;margin:2px 0 12px;line-height:20px;}',
      '.quanolin-pwd-consent input{width:18px!important;height:18px!important;margin:0!important;flex:0 0 auto;accent-color:#146ccf;}',
      '#quanolin-pwd-submit{width:100%;height:46px;border:0;border-radius:8px;background:#146ccf;color:#fff;font-size:17px;font-weight:600;}',
      '#quanolin-pwd-submit:disabled{background:#a9c8eb;color:#eef5fd;}',
      '.quanolin-pwd-note{text-align:center;color:#7b8798;font-size:12px;margin-top:9px;}'
    ].join('');
    document.head.appendChild(style);
    document.body.insertBefore(panel, app);
    document.documentElement.scrollTop = 0;
    document.body.scrollTop = 0;
    window.scrollTo(0, 0);
    var agree = document.getElementById('quanolin-pwd-agree');
    var submit = document.getElementById('quanolin-pwd-submit');
    var usernameInput = document.getElementById('quanolin-pwd-user');
    var passwordInput = document.getElementById('quanolin-pwd-pass');
    var updateSubmit = function() {
      submit.disabled = !(agree.checked && usernameInput.value.trim().length > 0 && passwordInput.value.length > 0);
    };
    agree.addEventListener('change', updateSubmit);
    usernameInput.addEventListener('input', updateSubmit);
    passwordInput.addEventListener('input', updateSubmit);
    updateSubmit();
    document.getElementById('quanolin-pwd-submit').addEventListener('click', function() {
      var username = document.getElementById('quanolin-pwd-user').value.trim();
      var password = document.getElementById('quanolin-pwd-pass').value;
      if (!agree.checked || !username || !password) return;
      var loginForm = Object.assign({}, instance.state.loginForm, { username: username, password: password });
      panel.remove();
      app.style.visibility = 'visible';
      app.style.position = '';
      app.style.pointerEvents = '';
      instance.setState({ type: 1, loginForm: loginForm, disabled: false }, function() { instance.submit(); });
    });
    return true;
  }

  var tries = 0;
  var timer = setInterval(function() {
    tries += 1;
    if (install(findLoginComponent()) || tries >= 30) clearInterval(timer);
  }, 250);
})();
                """.trimIndent(),
                null
            )
        }
        // Called on every finished page, including the about:blank that the error handlers load.
        captureCubePage(
            view = view,
            pageUrl = url,
            isBound = isBound,
            verificationRequest = verificationRequest,
            cubeCapture = cubeCapture,
            currentUrl = currentUrl,
            onFollowedCubesCaptured = onFollowedCubesCaptured
        )
    }

    /**
     * Only main-frame failures act here; a failed image or script leaves the page alone. Loading
     * about:blank replaces the WebView's own error page, and its onPageFinished keeps the message,
     * since that URL never clears it.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            view.stopLoading()
            view.loadUrl("about:blank")
            webErrorMessage.value = "雪球登录暂时不可用，请稍后重试"
            showLoginWeb.value = false
        }
    }

    /**
     * A main-frame HTTP error status during a pending verification request (verificationRequest >
     * 0) on a bound account leaves the error page shown and the web login open, because the user
     * has to act on that page. Every other case is handled like onReceivedError.
     */
    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request.isForMainFrame) {
            if (verificationRequest > 0 && isBound) {
                webErrorMessage.value = "雪球需要访问验证，请在页面内完成后重新检查"
                // Keeps this message through the onPageFinished of the error page itself, which
                // would otherwise clear it.
                keepVerificationNotice = true
                showLoginWeb.value = true
                return
            }
            view.stopLoading()
            view.loadUrl("about:blank")
            webErrorMessage.value = "雪球登录暂时不可用，请稍后重试"
            showLoginWeb.value = false
        }
    }

    /**
     * Every navigation passes through sanitizeXueqiuLoginUrl. A changed URL is loaded in its
     * place, and returning true cancels the original; an unchanged one returns false, so the
     * WebView loads it itself. Either way currentUrl holds the URL about to load until
     * onPageFinished records the finished one.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val target = request.url.toString()
        val sanitized = sanitizeXueqiuLoginUrl(target)
        if (sanitized != target) {
            currentUrl.value = sanitized
            view.loadUrl(sanitized)
            return true
        }
        currentUrl.value = target
        return false
    }

    /**
     * Kept in the companion so the immediate and delayed calls share no client fields; all state
     * comes in as parameters.
     */
    companion object {
        private fun updateWebLoginState(
            view: WebView,
            pageUrl: String,
            isBound: Boolean,
            capturedProfileHint: MutableState<String>,
            webSessionLoggedIn: MutableState<Boolean>,
            showLoginWeb: MutableState<Boolean>
        ) {
            // For the delayed call the view may have moved on from the url captured at finish, so
            // view.url wins; pageUrl is used only when view.url is null.
            val currentUrl = view.url ?: pageUrl
            // Detection is skipped entirely when isBound is true, so a bound client never sets
            // webSessionLoggedIn or closes the web login here.
            val loginDetected = !isBound && hasLoggedInXueqiuWebSession(currentUrl, captureXueqiuCookies(currentUrl))
            if (loginDetected) {
                // Cookies are read again to get the user id that is handed to the profile script.
                val userId = xueqiuCookieUserId(captureXueqiuCookies(currentUrl))
                // Returns the first profile found as JSON. It scans window.SNB,
                // window.__INITIAL_STATE__ and every localStorage and sessionStorage value, then
                // makes synchronous same-origin GETs with credentials to status and profile paths,
                // and gives '{}' if nothing matches. pick needs an id or name plus an avatar,
                // description or name; {uid: 5, nickname: 'a'} gives userId '5' and screenName
                // 'a'. Strings are parsed only when they hold a hint word, and recursion stops
                // past depth 8. With no 'u' cookie and an empty native id, only the two status
                // paths are tried.
                view.evaluateJavascript(
                    """
(function() {
  function pick(user) {
    if (!user || typeof user !== 'object') return null;
    var id = user.userId || user.user_id || user.uid || user.id || user.id_str || '';
    var name = user.screenName || user.screen_name || user.name || user.nickname || '';
    var avatar = user.avatarUrl || user.avatar_url || user.profileImageUrl || user.profile_image_url_100 || user.profile_image_url_50 || user.profile_image_url || '';
    var description = user.description || user.profile || user.intro || '';
    if ((id || name) && (avatar || description || name)) {
      return { userId: String(id || ''), screenName: String(name || ''), avatarUrl: String(avatar || ''), description: String(description || '') };
    }
    return null;
  }
  function scan(value, depth) {
    if (!value || depth > 8) return null;
    if (typeof value === 'string') {
      if (value.indexOf('screen') < 0 && value.indexOf('avatar') < 0 && value.indexOf('profile') < 0 && value.indexOf('nickname') < 0 && value.indexOf('user') < 0) return null;
      try { return scan(JSON.parse(value), depth + 1); } catch (e) { return null; }
    }
    if (Array.isArray(value)) {
      for (var i = 0; i < value.length; i++) {
        var foundArray = scan(value[i], depth + 1);
        if (foundArray) return foundArray;
      }
      return null;
    }
    if (typeof value === 'object') {
      var direct = pick(value) || pick(value.user) || pick(value.currentUser) || pick(value.profile);
      if (direct) return direct;
      var keys = Object.keys(value);
      for (var j = 0; j < keys.length; j++) {
        var foundObject = scan(value[keys[j]], depth + 1);
        if (foundObject) return foundObject;
      }
    }
    return null;
  }
  var candidates = [];
  try { candidates.push(window.SNB); } catch (e) {}
  try { candidates.push(window.__INITIAL_STATE__); } catch (e) {}
  try {
    for (var i = 0; i < localStorage.length; i++) candidates.push(localStorage.getItem(localStorage.key(i)));
  } catch (e) {}
  try {
    for (var j = 0; j < sessionStorage.length; j++) candidates.push(sessionStorage.getItem(sessionStorage.key(j)));
  } catch (e) {}
  for (var k = 0; k < candidates.length; k++) {
    var found = scan(candidates[k], 0);
    if (found) return JSON.stringify(found);
  }
  function cookieValue(name) {
    var prefix = name + '=';
    var parts = document.cookie.split(';');
    for (var c = 0; c < parts.length; c++) {
      var part = parts[c].trim();
      if (part.indexOf(prefix) === 0) return decodeURIComponent(part.substring(prefix.length));
    }
    return '';
  }
  function request(path) {
    try {
      var xhr = new XMLHttpRequest();
      xhr.open('GET', path, false);
      xhr.withCredentials = true;
      xhr.setRequestHeader('Accept', 'application/json,text/plain,*/*');
      xhr.send(null);
      if (xhr.status >= 200 && xhr.status < 300 && xhr.responseText) return xhr.responseText;
    } catch (e) {}
    return '';
  }
  var uid = cookieValue('u') || '__QUANOLIN_NATIVE_COOKIE_UID__';
  var paths = ['/v4/user/status.json', '/user/status.json'];
  if (uid) {
    paths.push('/v5/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/v4/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/user/profile.json?user_id=' + encodeURIComponent(uid));
    paths.push('/statuses/user_timeline.json?user_id=' + encodeURIComponent(uid) + '&count=1');
    paths.push('/u/' + encodeURIComponent(uid));
  }
  for (var p = 0; p < paths.length; p++) {
    var payload = request(paths[p]);
    var profile = scan(payload, 0);
    if (profile) return JSON.stringify(profile);
  }
  return '{}';
})();
""".trimIndent()
                        // The script falls back to the user id read from the native cookie store.
                        .replace("__QUANOLIN_NATIVE_COOKIE_UID__", userId),
                    ValueCallback<String> { value ->
                        capturedProfileHint.value = value ?: ""
                    }
                )
                // Set at once, without waiting for the profile script, whose callback comes later.
                // That callback gets the script's string result JSON-encoded, as a quoted and
                // escaped literal, and it writes an empty hint when the value is null.
                webSessionLoggedIn.value = true
                // Both the immediate and the delayed check can reach this for the same page if
                // each sees the session.
                showLoginWeb.value = false
            }
        }
    }
}
