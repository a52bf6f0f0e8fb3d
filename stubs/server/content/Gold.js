{
 "Images": [
  {
   "base": "sunset2",
   "art": "Ana Lima",
   "src": "https://example.com/photos/sunset2",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "gold1",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/gold1",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
