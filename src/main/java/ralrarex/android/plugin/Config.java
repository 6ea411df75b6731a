package ralrarex.android.plugin;

//プラグイン全体の設定
public final class Config
{
	//trueならエラーのスタックトレースを出力する(リリースではfalse)
	public static final boolean PRINT = false;
}
