/*
 * Returns the label for a Sign in with Apple button, chosen by the locale's language code. Chinese
 * is the only language that also looks at the country, so the traditional and simplified labels
 * can be told apart. Every language not listed falls back to the English text.
 */
package com.prirovan.connector.sdk.util;

import java.util.Locale;

public class AppleSigninLocalizer {
    public static String getButtonText(Locale locale) {
        // locale must not be null. Matching uses the exact lowercase language code from
        // getLanguage, so outside Chinese a region never changes the result.
        switch (locale.getLanguage()) {
            case "zh":
                // Example: zh-TW and zh-HK give the traditional label, zh-CN gives the simplified
                // one, and zh with any other or an empty country gives the English text.
                switch (locale.getCountry()) {
                    case "HK":
                    case "TW":
                        return "使用Apple登入";
                    case "CN":
                        return "通过Apple登录";
                    default:
                        return "Sign in with Apple";
                }
            case "cs":
                return "Přihlásit se přes Apple";
            case "da":
                return "Log ind med Apple";
            case "nl":
                return "Log in met Apple";
            case "en":
                return "Sign in with Apple";
            case "fi":
                return "Kirjaudu sisään Applella";
            case "fr":
                return "Connexion avec Apple";
            case "de":
                return "Mit Apple anmelden";
            case "el":
                return "Σύνδεση μέσω Apple";
            case "hu":
                return "Bejelentkezés az Apple-lel";
            case "id":
                return "Masuk dengan Apple";
            case "it":
                return "Accedi con Apple";
            case "ja":
                return "Appleでサインイン";
            case "ko":
                return "Apple로 로그인";
            case "ms":
                return "Daftar masuk dengan Apple";
            case "no":
                return "Logg på med Apple";
            case "pl":
                return "Zaloguj się, używając konta Apple";
            case "pt":
                return "Iniciar sessão com a Apple";
            case "ro":
                return "Autentificați\u2011vă cu Apple";
            case "ru":
                return "Вход с Apple";
            case "es":
                return "Iniciar sesión con Apple";
            case "sk":
                return "Prihlásiť sa cez Apple";
            case "sv":
                return "Logga in med Apple";
            case "th":
                return "ลงชื่อเข้าด้วย Apple";
            case "tr":
                return "Apple ile Giriş Yap";
            case "uk":
                return "Увійти з Apple";
            case "vi":
                return "Đăng nhập bằng Apple";
            case "hr":
                return "Prijava s Appleom";
            case "ca":
                return "Inicia sessió amb Apple";
            case "ar":
                return "تسجيل الدخول باستخدام Apple";
            case "hi":
                return "Apple से साइन इन करें";
            case "he":
                return "התחברות באמצעות Apple";
            default:
                return "Sign in with Apple";
        }
    }
}
