package com.ex.app.somenew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.tools.EZGlobalProperties;

public class EzActionHelper {
		/**
		 * "ezAction" wins over "ezDefaultCellAction" because it is read second. With neither key,
		 * targetClassName stays null.
		 */
		public static void JumpActivity(Context ctx,MapItem model){
			try {
					String targetClassName=null;
					Intent intent = new Intent();
					if(model.getMap().get("ezDefaultCellAction")!=null)
					{
						try{
							targetClassName = ((MapItem)model.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString(); 
						}catch(Exception e){
							// A malformed default action ends the jump here, with only a log line.
							Log.e("", e.toString());
							return;
						}
					}
					
					if(model.getMap().get("ezAction")!=null)
					{
						try{
							targetClassName = ((MapItem)model.getMap().get("ezAction")).getMap().get("targetClass").toString();
						}catch(Exception e){
							Log.e("", e.toString());
							return;
						}
					}
					if(targetClassName==null)
					{
						return;
					}
					
					intent.putExtra("cell", model);
					// "setResult" is reserved. It hands the model back with result code 28 and
					// closes ctx, which must then be an Activity.
					if (targetClassName.equals("setResult")) {
						((Activity) ctx).setResult(28, intent);
						((Activity) ctx).finish();
					} else {
						// Other names map to a class name through EZGlobalProperties.activityMap.
						// A class that is not found only prints a stack trace.
						intent.setClass(ctx, Class.forName(EZGlobalProperties.activityMap.get(targetClassName)));
						
						ctx.startActivity(intent);
					}
		
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		/**判断是否存在类路径*/
		private static boolean hasClasspath(String classpath){
			boolean canFindFlag=true;
			try {  
				Class.forName(classpath);
			} catch (ClassNotFoundException e) {  
				canFindFlag=false;
			} 
			return canFindFlag;
		}
		/**获得blockview的宽度*/
		public static int getWidthByType(String type){
			int width=0;
			if(type.equals("0")){
				width = 4;
			}else if(type.equals("1")||type.equals("2")){
				width = 2;
			}else if(type.equals("3")){
				//1行1格
				width = 1;
			}
			return width;
		}
		/**获得blockview的高度*/
		public static int getHeightByType(String type){
			int height=0;
			if(type.equals("0")){
				height = 4;
			}else if(type.equals("1")){
				//2行2格
				height = 2;
			}else if(type.equals("2")||type.equals("3")){
				height = 1;
			}
			return height;
		}
}
